package de.norrotor.lda.natives;

import de.norrotor.lda.domain.pam.ApplicationMap;

/**
 * This class has no static loader, so another class must load the natives library before
 * fillApplicationMap is called.
 */
public class Applications {
    /** Fills the given map with applications. */
    public static native void fillApplicationMap(ApplicationMap applicationMap);
}

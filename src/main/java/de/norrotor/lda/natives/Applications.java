package de.norrotor.lda.natives;

import de.norrotor.lda.domain.pam.ApplicationMap;

import org.apache.logging.log4j.LogManager;

/**
 * Fills application maps from the operating system's list of applications.
 */
public class Applications {
    static {
        try {
            System.loadLibrary("natives");
        } catch (SecurityException | UnsatisfiedLinkError e) {
            // The error is logged and not rethrown; the methods then throw UnsatisfiedLinkError.
            LogManager.getLogger(Applications.class).fatal("", e);
        }
    }

    /** Fills the given map with applications. */
    public static native void fillApplicationMap(ApplicationMap applicationMap);
}

package de.norrotor.lda.natives;

import org.apache.logging.log4j.LogManager;

/**
 * Class controlling input devices.
 */
public final class Input {
    static {
        try
        {
            System.loadLibrary("natives");
        }
        catch (SecurityException | UnsatisfiedLinkError e) {
            // A failed load is logged, not rethrown, so inputOn and inputOff would throw
            // UnsatisfiedLinkError when called.
            LogManager.getLogger(Input.class).fatal("", e);
        }
    }

    /** Disables the given input devices. */
    public static native boolean inputOff(String inputDevice);
    /** Enables the given input devices. */
    public static native boolean inputOn(String inputDevice);
}

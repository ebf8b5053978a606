package de.norrotor.lda.natives;

import org.apache.logging.log4j.LogManager;

/**
 * Class controlling USB drives.
 */
public final class USB {
    static {
        try
        {
            System.loadLibrary("natives");
        }
        catch (SecurityException | UnsatisfiedLinkError e) {
            // The error is not rethrown, so usbOn and usbOff fail with UnsatisfiedLinkError rather
            // than returning false.
            LogManager.getLogger(USB.class).fatal("", e);
        }
    }

    /**
     * Enables USB drives.
     *
     * @return success
     */
    public static native boolean usbOn();

    /**
     * Disables USB drives.
     *
     * @return success
     */
    public static native boolean usbOff();
}

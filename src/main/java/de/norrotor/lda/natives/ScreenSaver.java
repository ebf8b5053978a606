package de.norrotor.lda.natives;

import org.apache.logging.log4j.LogManager;

/**
 * Class controlling the screen saver.
 */
public final class ScreenSaver {
    static {
        try
        {
            System.loadLibrary("natives");
        }
        catch (SecurityException | UnsatisfiedLinkError e) {
            // Logged only, so screenSaverOn and screenSaverOff throw UnsatisfiedLinkError when the
            // library is absent.
            LogManager.getLogger(ScreenSaver.class).fatal("", e);
        }
    }

    /** Switches the screen saver off. */
    public static native boolean screenSaverOff();
    /** Switches the screen saver on. */
    public static native boolean screenSaverOn();
}

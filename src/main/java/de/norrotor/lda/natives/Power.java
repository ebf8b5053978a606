package de.norrotor.lda.natives;

import org.apache.logging.log4j.LogManager;

/**
 * Class controlling the power state of the computer.
 */
public final class Power {
    static {
        try
        {
            System.loadLibrary("natives");
        }
        catch (SecurityException | UnsatisfiedLinkError e) {
            // Failure is logged as fatal but not rethrown. The power actions and the idletime and
            // uptime queries then throw UnsatisfiedLinkError instead of returning.
            LogManager.getLogger(Power.class).fatal("", e);
        }
    }

    /** Reboots the machine. */
    public static native boolean reboot();
    /** Logs off the current user. */
    public static native boolean logoff();
    /** Shuts down the machine. */
    public static native boolean shutdown();

    /** Time of user inactivity. */
    public static native long idletime();
    /** Time which has passed since booting the machine. */
    public static native long uptime();
}

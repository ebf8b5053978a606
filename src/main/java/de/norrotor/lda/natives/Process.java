package de.norrotor.lda.natives;

import org.apache.logging.log4j.LogManager;

/**
 * Class controlling running processes.
 */
public final class Process {
    static {
        try
        {
            // This is the same library as the other native classes, and a repeat load is ignored.
            // If loading fails, the hook methods and runAs throw UnsatisfiedLinkError.
            System.loadLibrary("natives");
        }
        catch (SecurityException | UnsatisfiedLinkError e) {
            LogManager.getLogger(Process.class).fatal("", e);
        }
    }

    /** Installs the native hooks. */
    public static native boolean installHooks();

    /** Uninstalls the native hooks. */
    public static native boolean uninstallHooks();

    /** Validates the user interfaces. */
    public static native void validateUIs();

    /** Runs the given command as the given user. */
    public static native void runAs(String user, String password, String command);
}

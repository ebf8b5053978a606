package de.norrotor.lda.natives;

import org.apache.logging.log4j.LogManager;

/**
 * Class for managing program access approaches.
 */
public class ProgramAccessManager {
    static {
        try {
            System.loadLibrary("natives");
        } catch (SecurityException | UnsatisfiedLinkError e) {
            // The error is logged and not rethrown; the methods then throw UnsatisfiedLinkError.
            LogManager.getLogger(ProgramAccessManager.class).fatal("", e);
        }
    }

    /** Enables the program access manager. */
    public static native boolean enablePAM();

    /** Disables the program access manager. */
    public static native boolean disablePAM();

    /** Updates the white list. */
    public static native boolean updateWhiteList(String prefixes);

    /** Updates the black list. */
    public static native boolean updateBlackList(String prefixes);

    /**
     * Translates the given path to the current platform's native path.
     */
    public static native String toNativePath(String path);
}

package de.norrotor.lda.natives;

/**
 * Class for managing program access approaches.
 */
public class ProgramAccessManager {
    /** Enables the program access manager. */
    public static native boolean enablePAM();

    /** Disables the program access manager. */
    public static native boolean disablePAM();

    /** Updates the white list. */
    public static native boolean updateWhiteList(String applicationMap);

    /** Updates the black list. */
    public static native boolean updateBlackList(String applicationMap);

    /**
     * Translates the given path to the current platform's native path.
     */
    public static native String toNativePath(String path);
}

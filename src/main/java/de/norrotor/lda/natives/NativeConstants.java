package de.norrotor.lda.natives;

import org.apache.logging.log4j.LogManager;

/**
 * Class providing various native constants.
 */
public class NativeConstants {
    static {
        try
        {
            System.loadLibrary("natives");
        }
        catch (SecurityException | UnsatisfiedLinkError e) {
            // The error is swallowed so class initialisation still succeeds. Each getter here then
            // throws UnsatisfiedLinkError instead of returning a value.
            LogManager.getLogger(NativeConstants.class).fatal("", e);
        }
    }

    /** Returns the agent directory. */
    public static native String getAgentDir();

    /** Returns the agent update URL. */
    public static native String getAgentUpdateUrl();

    /** Returns the console directory. */
    public static native String getConsoleDir();

    /** Returns the console update URL. */
    public static native String getConsoleUpdateUrl();

    /** Returns the directory for deploying the agent. */
    public static native String getDeployAgentDir();
}

package de.norrotor.lda.natives;

import org.apache.logging.log4j.LogManager;

/**
 * Initialisation of native resources.
 */
public final class NativeInit {
    static {
        try
        {
            System.loadLibrary("natives");
        }
        catch (SecurityException | UnsatisfiedLinkError e) {
            // Only logged: initializeContext would then fail with UnsatisfiedLinkError on its
            // first call.
            LogManager.getLogger(NativeInit.class).fatal("", e);
        }
    }

    /**
     * Initialisation of native resources with the given value.
     *
     * @param env the context value
     */
    public static native void initializeContext(String env);
}

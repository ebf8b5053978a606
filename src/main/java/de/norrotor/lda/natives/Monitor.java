package de.norrotor.lda.natives;

import org.apache.logging.log4j.LogManager;

/**
 * Class connecting to monitored hosts.
 */
public final class Monitor {
    static {
        try
        {
            // Several classes load the same library. Repeat loads of an already loaded name are
            // ignored, so the classes can be initialised in any order.
            System.loadLibrary("natives");
        }
        catch (SecurityException | UnsatisfiedLinkError e) {
            LogManager.getLogger(Monitor.class).fatal("", e);
        }
    }

    /**
     * Connect to the given host.
     *
     * @param address the address
     * @param port    the port
     * @return success
     */
    public static native boolean connect(String address, int port);
}

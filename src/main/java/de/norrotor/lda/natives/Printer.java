package de.norrotor.lda.natives;

import org.apache.logging.log4j.LogManager;

/**
 * Class controlling printing capabilities.
 */
public class Printer {
    static {
        try {
            System.loadLibrary("natives");
        } catch (SecurityException | UnsatisfiedLinkError e) {
            // The error is logged and not rethrown; the methods then throw UnsatisfiedLinkError.
            LogManager.getLogger(Printer.class).fatal("", e);
        }
    }

    /** Enables the printers. */
    public static native boolean enablePrinters();

    /** Disables the printers. */
    public static native boolean disablePrinters();
}

package de.norrotor.lda.natives;

/**
 * Class controlling printing capabilities.
 */
public class Printer {
    /** Enables the printers. */
    public static native boolean enablePrinters();

    /** Disables the printers. */
    public static native boolean disablePrinters();
}

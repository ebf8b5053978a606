package de.norrotor.lda.natives;

import org.apache.logging.log4j.LogManager;

/**
 * Class controlling the exam mode.
 */
public final class Exam {
    static {
        try
        {
            System.loadLibrary("natives");
        }
        catch (SecurityException | UnsatisfiedLinkError e) {
            // The error is logged and not rethrown; examOn and examOff then throw
            // UnsatisfiedLinkError.
            LogManager.getLogger(Exam.class).fatal("", e);
        }
    }

    /** Switches the exam mode off. */
    public static native void examOff();
    /** Switches the exam mode on. */
    public static native void examOn();
}

package de.norrotor.lda.natives;

import de.norrotor.lda.domain.DiskSpaceInfo;

import org.apache.logging.log4j.LogManager;

/**
 * Class querying disk space information.
 */
public final class Disk {
    static {
        try
        {
            System.loadLibrary("natives");
        }
        catch (SecurityException | UnsatisfiedLinkError e) {
            // A load failure is only logged, so getNetDiskSpace then throws UnsatisfiedLinkError
            // when called.
            LogManager.getLogger(Disk.class).fatal("", e);
        }
    }

    /** Returns the space information of the net disk. */
    public static native DiskSpaceInfo getNetDiskSpace();
}

package de.norrotor.lda.natives;

import org.apache.logging.log4j.LogManager;

/**
 * Class for global update utilities.
 */
public class UpdaterUtils
{
    static {
        try {
            // Catching SecurityException as well as UnsatisfiedLinkError keeps class
            // initialisation from failing. Afterwards, isConsoleRunning, extract_tgz_to_dir and
            // getServiceRestartCmd throw UnsatisfiedLinkError if the load did not succeed.
            System.loadLibrary("natives");
        } catch (SecurityException | UnsatisfiedLinkError e) {
            LogManager.getLogger(UpdaterUtils.class).fatal("", e);
        }
    }

    /**
     * Checks whether the console is running.
     * @return true if the console is running
     */
    public static native boolean isConsoleRunning();

    /**
     * Extract an archiv to the given specific directory.
     * @param szArchivPath archiv path
     * @param szTargetDir target directory path
     */
    public static native void extract_tgz_to_dir(String szArchivPath, String szTargetDir);

    /**
     * Returns the platform specific command to restart the service.
     * @return Service Restart Command as String
     */
    public static native String getServiceRestartCmd();
}

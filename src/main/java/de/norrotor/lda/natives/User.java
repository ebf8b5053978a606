package de.norrotor.lda.natives;

import org.apache.logging.log4j.LogManager;

/**
 * Class getting information on the active users.
 */
public final class User {
    static {
        try
        {
            System.loadLibrary("natives");
        }
        catch (SecurityException | UnsatisfiedLinkError e) {
            // A load failure is only logged. whoami and who then throw UnsatisfiedLinkError
            // instead of returning names.
            LogManager.getLogger(User.class).fatal("", e);
        }
    }

    /**
     * Get current user.
     *
     * @return String with username
     */
    public static native String whoami();

    /**
     * Get all current users.
     *
     * @return array with all usernames
     */
    public static native String[] who();
}

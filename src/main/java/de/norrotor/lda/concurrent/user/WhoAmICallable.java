package de.norrotor.lda.concurrent.user;

import de.norrotor.lda.natives.User;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * Returns the name of the user of a user context.
 */
public class WhoAmICallable implements Callable<String>, Serializable {

    private static final long serialVersionUID = -3946211183358702617L;

    /**
     * @return the current user name
     */
    @Override
    public String call() throws Exception {
        return User.whoami();
    }
}

package de.norrotor.lda.concurrent.user;

import de.norrotor.lda.natives.Power;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * Returns the idle time of the user of a user context.
 */
public class IdletimeCallable implements Callable<Long>, Serializable {

    private static final long serialVersionUID = 1630530512826390361L;

    /**
     * @return the time of user inactivity, as reported by the natives
     */
    @Override
    public Long call() throws Exception {
        return Power.idletime();
    }
}

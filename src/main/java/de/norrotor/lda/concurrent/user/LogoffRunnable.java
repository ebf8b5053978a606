package de.norrotor.lda.concurrent.user;

import de.norrotor.lda.natives.Power;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs off the user of a user context.
 */
public class LogoffRunnable implements Runnable, Serializable {

    private static final long serialVersionUID = -7090187545930263315L;

    private static final Logger log = LoggerFactory.getLogger(LogoffRunnable.class);

    /**
     * Logs the current user off.
     */
    @Override
    public void run() {
        log.info("Logging off.");
        if (!Power.logoff()) {
            log.warn("Logoff failed.");
        }
    }
}

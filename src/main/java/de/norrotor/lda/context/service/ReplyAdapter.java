/*
 * Default ReplyHandler that only logs. An expired request becomes an error entry naming its
 * command. A reply is logged at info level through log4j under getClass(), so a subclass that
 * keeps this handle logs under its own class name.
 */
package de.norrotor.lda.context.service;

import de.norrotor.lda.context.service.in.Reply;
import de.norrotor.lda.context.service.out.Out;
import de.norrotor.lda.utils.Localization;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of {@link ReplyHandler} that logs the replyed message via log4j.
 */
public class ReplyAdapter implements ReplyHandler {

    private static final Logger log = LoggerFactory.getLogger(ReplyAdapter.class);

    @Override
    public void expire(final Out _out) {
        log.error(Localization.getLocalizedString("logging_request_expired", _out.getCommand()));
    }

    @Override
    public void handle(final Reply _reply) throws IOException {
        LogManager.getLogger(getClass()).info(_reply);
    }
}

package de.norrotor.lda.context.service;

import de.norrotor.lda.context.service.in.Reply;
import de.norrotor.lda.context.service.out.Out;

import java.io.IOException;

/**
 * Interface to handle reply messages for {@link Out} messages.
 *
 * @see RequestReplyService
 */
public interface ReplyHandler {
    /**
     * Called when no reply is received in a certain period.
     *
     * @param _out request message
     */
    void expire(Out _out);


    /**
     * Called when a reply was received.
     *
     * @param _reply reply
     * @throws IOException when there is an IO problem
     */
    void handle(Reply _reply) throws IOException;
}

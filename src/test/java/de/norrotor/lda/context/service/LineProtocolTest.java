/*
 * Registers a reply handler for a STATE? request, then parses a REPLY line with the same id and
 * passes it to the Processor. The handler's future must then complete with the decoded JSON, and
 * an expiry fails it instead.
 */
package de.norrotor.lda.context.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.norrotor.lda.context.service.in.In;
import de.norrotor.lda.context.service.in.Reply;
import de.norrotor.lda.context.service.out.Out;
import de.norrotor.lda.context.service.parser.async.AsyncParser;
import de.norrotor.lda.context.service.processor.Processor;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A REPLY line from the LD server reaches the handler of the request with the same id.
 */
class LineProtocolTest {

    /** Encodes a JSON text the way the LD server does: Base64 of the JSON marked with %j:. */
    static String payload(String _json) {
        // The JSON gets a "%j:" prefix, is Base64 encoded as UTF-8, and the result gets a "%b:"
        // prefix.
        return "%b:" + Base64.getEncoder().encodeToString(("%j:" + _json).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void replyIsMatchedToItsRequest() throws Exception {
        final Out request = Out.request(Command.COMMAND_STATE_Q);
        final CompletableFuture<Reply> replied = new CompletableFuture<>();
        RequestReplyService.request(request, new ReplyHandler() {
            @Override
            public void expire(Out _out) {
                replied.completeExceptionally(new AssertionError("expired"));
            }

            @Override
            public void handle(Reply _reply) {
                replied.complete(_reply);
            }
        });

        // Using the id of the request just registered is what lets the reply find its handler.
        final In in = new AsyncParser("#" + request.getId() + " REPLY data=" + payload("{\"usb\":{\"state\":\"ON\"}}")).parse();

        assertNull(new Processor().process(in), "a reply is not acknowledged");
        // The five second limit turns a lost reply into a timeout instead of a hang.
        assertEquals("ON", replied.get(5, TimeUnit.SECONDS).getData().get("usb").get("state").asText());
    }
}

package de.norrotor.lda.context.service.in;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Payload of an incoming REPLY.
 */
public class Reply {

    private final JsonNode data;

    /**
     * Creates a new instance.
     *
     * @param _data reply data, null when the reply had none
     */
    public Reply(final JsonNode _data) {
        this.data = _data;
    }

    /**
     * @return reply data, null when the reply had none
     */
    public JsonNode getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return String.valueOf(this.data);
    }
}

package de.norrotor.lda.context.service.out;

import de.norrotor.lda.context.service.Command;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Outgoing message, written as <code>[#&lt;id&gt; ]&lt;command&gt;[ data=&lt;payload&gt;]</code>.
 * <p>
 * Asynchronous messages always carry an id; {@link Command#VALUE_ID_NULL} means no reply is wanted.
 */
public class Out {

    /** Source of request ids; starts above "0", which means "no reply". */
    private static final AtomicLong IDS = new AtomicLong();

    private final boolean async;
    private final String command;
    private String id = Command.VALUE_ID_NULL;
    private Object data;
    private Class<?> jsonView;
    private long time = System.currentTimeMillis();

    /**
     * Creates an asynchronous message that wants no reply.
     *
     * @param _command command
     */
    public Out(final String _command) {
        this(true, _command);
    }

    /**
     * Creates a message that wants no reply.
     *
     * @param _async   <code>false</code> for the handshake, which is written without an id
     * @param _command command
     */
    public Out(final boolean _async, final String _command) {
        this.async = _async;
        this.command = _command;
    }

    /**
     * Creates an asynchronous request with a fresh id.
     *
     * @param _command command
     * @return request
     */
    public static Out request(final String _command) {
        final Out out = new Out(_command);
        out.id = String.valueOf(IDS.incrementAndGet());
        return out;
    }

    /**
     * Creates the acknowledgement (REPLY without data) of an incoming message.
     *
     * @param _id id of the incoming message
     * @return reply
     */
    public static Out success(final String _id) {
        final Out out = new Out(Command.COMMAND_REPLY);
        out.id = _id;
        return out;
    }

    /**
     * @return id
     */
    public String getId() {
        return this.id;
    }

    /**
     * @return <code>true</code>, if the message is written with its id
     */
    public boolean isAsync() {
        return this.async;
    }

    /**
     * @return command
     */
    public String getCommand() {
        return this.command;
    }

    /**
     * @return data, JSON-encoded on writing; null for none
     */
    public Object getData() {
        return this.data;
    }

    /**
     * @param _data data, JSON-encoded on writing; null for none
     */
    public void setData(final Object _data) {
        this.data = _data;
    }

    /**
     * @return Jackson view used to encode the data, or null
     */
    public Class<?> getJsonView() {
        return this.jsonView;
    }

    /**
     * @param _jsonView Jackson view used to encode the data, or null
     */
    public void setJsonView(final Class<?> _jsonView) {
        this.jsonView = _jsonView;
    }

    /**
     * @return creation time, then the time of writing, in milliseconds
     */
    public long getTime() {
        return this.time;
    }

    /**
     * @param _time time of writing in milliseconds
     */
    public void setTime(final long _time) {
        this.time = _time;
    }
}

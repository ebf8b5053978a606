package de.norrotor.lda.context.service.in;

/**
 * One parsed incoming line: <code>[#&lt;id&gt; ]&lt;command&gt;[ data=&lt;payload&gt;]</code>.
 */
public class In {

    private final String id;
    private final String command;
    private final Object data;
    private final long time;

    /**
     * Creates a new instance.
     *
     * @param _id      id after <code>#</code>, or {@link de.norrotor.lda.context.service.Command#VALUE_ID_NULL}
     * @param _command command
     * @param _data    payload (raw String after parsing the line, the decoded object after async parsing)
     * @param _time    time the line was parsed in milliseconds
     */
    public In(final String _id, final String _command, final Object _data, final long _time) {
        this.id = _id;
        this.command = _command;
        this.data = _data;
        this.time = _time;
    }

    /**
     * @return id of the message, "0" when the sender wants no reply
     */
    public String getId() {
        return this.id;
    }

    /**
     * @return command
     */
    public String getCommand() {
        return this.command;
    }

    /**
     * @return payload, or null when the line had none
     */
    public Object getData() {
        return this.data;
    }

    /**
     * @return time the line was parsed in milliseconds
     */
    public long getTime() {
        return this.time;
    }
}

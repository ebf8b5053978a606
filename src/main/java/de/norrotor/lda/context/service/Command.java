package de.norrotor.lda.context.service;

/**
 * Defines constants that do not belong to one class.
 */
public interface Command {
    /** Command: AGENT. */
    String COMMAND_AGENT = "AGENT";
    /** Command: HELO. */
    String COMMAND_HELO = "HELO";
    /** Command: REPLY. */
    String COMMAND_REPLY = "REPLY";
    /** Command: STARTTLS. */
    String COMMAND_STARTTLS = "STARTTLS";
    /** Command: STATE. */
    String COMMAND_STATE = "STATE";
    /** Command: STATE?. */
    String COMMAND_STATE_Q = COMMAND_STATE + "?";

    //// Various key values

    /** Key: data. */
    String KEY_DATA = "data";
    /** Key: error. */
    String KEY_ERROR = "error";
    /** Key: #. */
    String KEY_ID = "#";

    //// Various values

    /** Value for a null ID. */
    String VALUE_ID_NULL = "0";
}

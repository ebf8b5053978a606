package de.norrotor.lda.context.service.parser.sync;

/**
 * Thrown when an incoming line cannot be read.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 4526813906017934217L;

    /**
     * Creates a new instance.
     *
     * @param _message message
     */
    public ParseException(final String _message) {
        super(_message);
    }
}

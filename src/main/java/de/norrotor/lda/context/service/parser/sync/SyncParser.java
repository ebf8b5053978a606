package de.norrotor.lda.context.service.parser.sync;

import de.norrotor.lda.context.service.Command;
import de.norrotor.lda.context.service.in.In;

/**
 * Splits one incoming line <code>[#&lt;id&gt; ]&lt;command&gt;[ data=&lt;payload&gt;]</code>; the data of the
 * result is the raw payload String (or null).
 */
public class SyncParser {

    private static final String DATA_PREFIX = Command.KEY_DATA + "=";

    private final String line;

    /**
     * Creates a new instance.
     *
     * @param _line line read from the server, null at end of stream
     */
    public SyncParser(final String _line) {
        this.line = _line;
    }

    /**
     * Parses the line.
     *
     * @return parsed line, id {@link Command#VALUE_ID_NULL} when it has none
     * @throws ParseException when the line is null, empty or malformed
     */
    public In parse() throws ParseException {
        final long time = System.currentTimeMillis();

        if (this.line == null) {
            throw new ParseException("No line (connection closed)");
        }

        String rest = this.line.trim();
        String id = Command.VALUE_ID_NULL;

        if (rest.startsWith(Command.KEY_ID)) {
            final int space = rest.indexOf(' ');
            if (space <= Command.KEY_ID.length()) {
                throw new ParseException("No id or no command: " + this.line);
            }
            id = rest.substring(Command.KEY_ID.length(), space);
            rest = rest.substring(space + 1).trim();
        }

        if (rest.isEmpty()) {
            throw new ParseException("No command: " + this.line);
        }

        final int space = rest.indexOf(' ');
        final String command = space < 0 ? rest : rest.substring(0, space);
        String data = null;

        if (space >= 0) {
            final String tail = rest.substring(space + 1).trim();
            if (!tail.startsWith(DATA_PREFIX)) {
                throw new ParseException("Expected " + DATA_PREFIX + " after the command: " + this.line);
            }
            data = tail.substring(DATA_PREFIX.length());
        }

        return new In(id, command, data, time);
    }
}

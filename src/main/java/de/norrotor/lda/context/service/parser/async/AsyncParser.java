package de.norrotor.lda.context.service.parser.async;

import com.fasterxml.jackson.databind.JsonNode;

import de.norrotor.lda.context.service.Command;
import de.norrotor.lda.context.service.codec.Coder;
import de.norrotor.lda.context.service.in.In;
import de.norrotor.lda.context.service.in.Reply;
import de.norrotor.lda.context.service.in.StateQ;
import de.norrotor.lda.context.service.parser.sync.ParseException;
import de.norrotor.lda.context.service.parser.sync.SyncParser;
import de.norrotor.lda.context.user.ui.dialog.Dialog;
import de.norrotor.lda.context.user.ui.message.Message;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.utils.ObjectMapperManager;

import java.io.IOException;

/**
 * Parses a line the server sends outside the handshake and decodes its payload by command:
 * REPLY to {@link Reply}, STATE to {@link HostState}, STATE? to {@link StateQ}, MESSAGE to
 * {@link Message}, DIALOG to {@link Dialog}.
 */
public class AsyncParser {

    /** Command: DIALOG. */
    public static final String COMMAND_DIALOG = "DIALOG";
    /** Command: MESSAGE. */
    public static final String COMMAND_MESSAGE = "MESSAGE";

    private final Coder coder = new Coder();
    private final String line;

    /**
     * Creates a new instance.
     *
     * @param _line line read from the server
     */
    public AsyncParser(final String _line) {
        this.line = _line;
    }

    /**
     * Parses the line.
     *
     * @return parsed line with the decoded payload as data
     * @throws ParseException when the line is malformed or its command unknown
     * @throws IOException    when the payload is not the JSON the command needs
     */
    public In parse() throws ParseException, IOException {
        final In in = new SyncParser(this.line).parse();
        final String data = (String) in.getData();

        final Object payload = switch (in.getCommand()) {
            case Command.COMMAND_REPLY -> new Reply(data == null ? null : this.coder.decodeJson(data));
            case Command.COMMAND_STATE -> toValue(data, HostState.class,
                                                  HostState.PROPERTYNAME_IPS, HostState.PROPERTYNAME_USERS);
            case Command.COMMAND_STATE_Q -> new StateQ();
            case COMMAND_MESSAGE -> toValue(data, Message.class, "subicon", "subtext", "subStatus");
            case COMMAND_DIALOG -> toValue(data, Dialog.class, "button", "content", "action");
            default -> throw new ParseException("Unknown command: " + this.line);
        };

        return new In(in.getId(), in.getCommand(), payload, in.getTime());
    }

    /**
     * Decodes the payload and reads it with the shared mapper; the named list properties may come
     * as a single value.
     */
    private <T> T toValue(final String _data, final Class<T> _type, final String... _lists) throws IOException {
        final JsonNode node = this.coder.propertiesToArray(this.coder.decodeJson(_data), _lists);
        return ObjectMapperManager.getInstance().treeToValue(node, _type);
    }
}

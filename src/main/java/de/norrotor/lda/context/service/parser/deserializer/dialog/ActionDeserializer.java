package de.norrotor.lda.context.service.parser.deserializer.dialog;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.norrotor.lda.context.user.ui.dialog.Action;

import java.io.IOException;

/**
 * Reads one dialog {@link Action}: either an object such as
 * <code>{"type": "close_dialog", "target": "main"}</code> or just the name of its type, e.g.
 * <code>"close_dialog"</code>.
 */
public class ActionDeserializer extends JsonDeserializer<Action> {

	/**
	 * @see JsonDeserializer#deserialize(JsonParser, DeserializationContext)
	 */
	@Override
	public Action deserialize(JsonParser _parser, DeserializationContext _context) throws IOException {
		if (_parser.currentToken() == JsonToken.VALUE_STRING) {
			final Action action = new Action();
			action.setType(new ActionTypeDeserializer().deserialize(_parser, _context));

			return action;
		}

		// The bean deserializer of Action; this one is bound to the collection elements only.
		return _context.readValue(_parser, Action.class);
	}
}

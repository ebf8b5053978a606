package de.norrotor.lda.context.service.parser.deserializer.dialog;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.norrotor.lda.context.user.ui.dialog.ActionType;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads an {@link ActionType} from its name in any case, e.g. "close_dialog". An unknown name
 * gives <code>null</code>.
 */
public class ActionTypeDeserializer extends JsonDeserializer<ActionType> {

	private static final Logger log = LoggerFactory.getLogger(ActionTypeDeserializer.class);

	/**
	 * @see JsonDeserializer#deserialize(JsonParser, DeserializationContext)
	 */
	@Override
	public ActionType deserialize(JsonParser _parser, DeserializationContext _context) throws IOException {
		final String text = _parser.getValueAsString();
		// An object or array is not a type; skip it so that the parser stays in step.
		_parser.skipChildren();

		if (text == null || text.isBlank()) {
			return null;
		}

		try {
			return ActionType.valueOf(text.trim().toUpperCase(Locale.ROOT));
		} catch (final IllegalArgumentException _iae) {
			log.warn("Unknown action type: {}", text);

			return null;
		}
	}
}

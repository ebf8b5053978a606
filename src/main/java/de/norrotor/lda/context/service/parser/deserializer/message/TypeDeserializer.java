package de.norrotor.lda.context.service.parser.deserializer.message;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.norrotor.lda.context.user.ui.message.Type;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a message {@link Type} from its name in any case, e.g. "tray". An unknown name gives
 * <code>null</code>, which the view shows as a popup.
 */
public class TypeDeserializer extends JsonDeserializer<Type> {

	private static final Logger log = LoggerFactory.getLogger(TypeDeserializer.class);

	/**
	 * @see JsonDeserializer#deserialize(JsonParser, DeserializationContext)
	 */
	@Override
	public Type deserialize(JsonParser _parser, DeserializationContext _context) throws IOException {
		final String text = _parser.getValueAsString();
		// An object or array is not a type; skip it so that the parser stays in step.
		_parser.skipChildren();

		if (text == null || text.isBlank()) {
			return null;
		}

		try {
			return Type.valueOf(text.trim().toUpperCase(Locale.ROOT));
		} catch (final IllegalArgumentException _iae) {
			log.warn("Unknown message type: {}", text);

			return null;
		}
	}
}

package de.norrotor.lda.context.service.parser.deserializer.dialog;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.norrotor.lda.context.user.ui.dialog.DialogType;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a {@link DialogType} from its name in any case, e.g. "option". An unknown name gives
 * <code>null</code>.
 */
public class DialogTypeDeserializer extends JsonDeserializer<DialogType> {

	private static final Logger log = LoggerFactory.getLogger(DialogTypeDeserializer.class);

	/**
	 * @see JsonDeserializer#deserialize(JsonParser, DeserializationContext)
	 */
	@Override
	public DialogType deserialize(JsonParser _parser, DeserializationContext _context) throws IOException {
		final String text = _parser.getValueAsString();
		// An object or array is not a type; skip it so that the parser stays in step.
		_parser.skipChildren();

		if (text == null || text.isBlank()) {
			return null;
		}

		try {
			return DialogType.valueOf(text.trim().toUpperCase(Locale.ROOT));
		} catch (final IllegalArgumentException _iae) {
			log.warn("Unknown dialog type: {}", text);

			return null;
		}
	}
}

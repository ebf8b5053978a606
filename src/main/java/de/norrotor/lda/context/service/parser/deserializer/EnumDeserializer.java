package de.norrotor.lda.context.service.parser.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads an enum constant from its name in any case, e.g. "reboot" or "SHUTDOWN". An unknown name
 * gives <code>null</code>.
 */
public abstract class EnumDeserializer<E extends Enum<E>> extends JsonDeserializer<E> {

	private static final Logger log = LoggerFactory.getLogger(EnumDeserializer.class);

	private final Class<E> type;

	/**
	 * @param _type the enum read
	 */
	protected EnumDeserializer(Class<E> _type) {
		type = _type;
	}

	/**
	 * @see JsonDeserializer#deserialize(JsonParser, DeserializationContext)
	 */
	@Override
	public E deserialize(JsonParser _parser, DeserializationContext _context) throws IOException {
		final String text = _parser.getValueAsString();
		// An object or array is not a name; skip it so that the parser stays in step.
		_parser.skipChildren();

		if (text == null || text.isBlank()) {
			return null;
		}

		try {
			return Enum.valueOf(type, text.trim().toUpperCase(Locale.ROOT));
		} catch (final IllegalArgumentException _iae) {
			log.warn("Unknown {}: {}", type.getSimpleName(), text);

			return null;
		}
	}
}

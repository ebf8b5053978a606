package de.norrotor.lda.context.service.parser.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.norrotor.lda.domain.PowerState;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a {@link PowerState.Type} from its name in any case, e.g. "reboot" or "SHUTDOWN". An
 * unknown name gives <code>null</code>.
 */
public class PowerStateTypeDeserializer extends JsonDeserializer<PowerState.Type> {

	private static final Logger log = LoggerFactory.getLogger(PowerStateTypeDeserializer.class);

	/**
	 * @see JsonDeserializer#deserialize(JsonParser, DeserializationContext)
	 */
	@Override
	public PowerState.Type deserialize(JsonParser _parser, DeserializationContext _context) throws IOException {
		final String text = _parser.getValueAsString();
		// An object or array is not a type; skip it so that the parser stays in step.
		_parser.skipChildren();

		if (text == null || text.isBlank()) {
			return null;
		}

		try {
			return PowerState.Type.valueOf(text.trim().toUpperCase(Locale.ROOT));
		} catch (final IllegalArgumentException _iae) {
			log.warn("Unknown power state type: {}", text);

			return null;
		}
	}
}

package de.norrotor.lda.context.service.parser.deserializer.beam;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.norrotor.lda.domain.Beam;

import java.io.IOException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a {@link Beam.Action} from its name in any case, e.g. "start_server". An unknown name
 * gives <code>null</code>.
 */
public class ActionDeserializer extends JsonDeserializer<Beam.Action> {

	private static final Logger log = LoggerFactory.getLogger(ActionDeserializer.class);

	/**
	 * @see JsonDeserializer#deserialize(JsonParser, DeserializationContext)
	 */
	@Override
	public Beam.Action deserialize(JsonParser _parser, DeserializationContext _context) throws IOException {
		final String text = _parser.getValueAsString();
		// An object or array is not an action; skip it so that the parser stays in step.
		_parser.skipChildren();

		if (text == null || text.isBlank()) {
			return null;
		}

		try {
			return Beam.Action.valueOf(text.trim().toUpperCase(Locale.ROOT));
		} catch (final IllegalArgumentException _iae) {
			log.warn("Unknown beam action: {}", text);

			return null;
		}
	}
}

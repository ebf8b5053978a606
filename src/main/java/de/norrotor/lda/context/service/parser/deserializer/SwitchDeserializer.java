package de.norrotor.lda.context.service.parser.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import de.norrotor.lda.domain.Switch;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a {@link Switch} from its name in any case ("on", "OFF") or from its ordinal (0 = OFF,
 * 1 = ON), the forms Jackson itself writes and accepts for an enum.
 */
public class SwitchDeserializer extends EnumDeserializer<Switch> {

	private static final Logger log = LoggerFactory.getLogger(SwitchDeserializer.class);

	/**
	 * Reads {@link Switch}.
	 */
	public SwitchDeserializer() {
		super(Switch.class);
	}

	/**
	 * @see JsonDeserializer#deserialize(JsonParser, DeserializationContext)
	 */
	@Override
	public Switch deserialize(JsonParser _parser, DeserializationContext _context) throws IOException {
		if (_parser.currentToken() == JsonToken.VALUE_NUMBER_INT) {
			final int ordinal = _parser.getIntValue();

			if (ordinal >= 0 && ordinal < Switch.values().length) {
				return Switch.values()[ordinal];
			}
			log.warn("Unknown switch ordinal: {}", ordinal);

			return null;
		}

		return super.deserialize(_parser, _context);
	}
}

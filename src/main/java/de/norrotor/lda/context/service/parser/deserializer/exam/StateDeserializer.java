package de.norrotor.lda.context.service.parser.deserializer.exam;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import de.norrotor.lda.domain.exam.State;

import java.io.IOException;

/**
 * Reads the state of an exam. A running exam is sent as a non-empty object and gives a
 * {@link State}; anything else (<code>false</code>, "off", <code>{}</code>, ...) means no exam is
 * running and gives <code>null</code>.
 */
public class StateDeserializer extends JsonDeserializer<Object> {

	/**
	 * @see JsonDeserializer#deserialize(JsonParser, DeserializationContext)
	 */
	@Override
	public Object deserialize(JsonParser _parser, DeserializationContext _context) throws IOException {
		final JsonNode node = _context.readTree(_parser);

		if (node.isObject() && node.size() > 0) {
			return _context.readTreeAsValue(node, State.class);
		}

		return null;
	}
}

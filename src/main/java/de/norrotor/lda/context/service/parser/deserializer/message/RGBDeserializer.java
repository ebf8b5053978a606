package de.norrotor.lda.context.service.parser.deserializer.message;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import org.eclipse.swt.graphics.RGB;

/**
 * Reads an {@link RGB} from an object <code>{"red": 70, "green": 70, "blue": 70}</code>; a missing
 * component is 0. Anything but an object gives <code>null</code>.
 */
public class RGBDeserializer extends JsonDeserializer<RGB> {

	/**
	 * @see JsonDeserializer#deserialize(JsonParser, DeserializationContext)
	 */
	@Override
	public RGB deserialize(JsonParser _parser, DeserializationContext _context) throws IOException {
		final JsonNode node = _context.readTree(_parser);

		if (!node.isObject()) {
			return null;
		}

		return new RGB(node.path("red").asInt(), node.path("green").asInt(), node.path("blue").asInt());
	}
}

package de.norrotor.lda.context.service.parser.deserializer.dialog;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import de.norrotor.lda.context.user.ui.dialog.IContent;
import de.norrotor.lda.context.user.ui.dialog.TextContent;

import java.io.IOException;

/**
 * Reads one content item of a dialog as a {@link TextContent}: a plain string, an object
 * <code>{"text": "..."}</code> or an object <code>{"key": "text", "value": "..."}</code>. Anything
 * else gives <code>null</code>, which the view skips.
 */
public class IContentDeserializer extends JsonDeserializer<IContent> {

	/**
	 * @see JsonDeserializer#deserialize(JsonParser, DeserializationContext)
	 */
	@Override
	public IContent deserialize(JsonParser _parser, DeserializationContext _context) throws IOException {
		final JsonNode node = _context.readTree(_parser);

		if (node.isTextual()) {
			return new TextContent(node.asText());
		}

		if (node.isObject()) {
			if (node.hasNonNull(TextContent.KEY)) {
				return new TextContent(node.get(TextContent.KEY).asText());
			}
			if (TextContent.KEY.equals(node.path("key").asText()) && node.hasNonNull("value")) {
				return new TextContent(node.get("value").asText());
			}
		}

		return null;
	}
}

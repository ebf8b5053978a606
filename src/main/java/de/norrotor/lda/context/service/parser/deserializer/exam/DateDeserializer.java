package de.norrotor.lda.context.service.parser.deserializer.exam;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;

/**
 * Reads a {@link Date} from epoch milliseconds (a number or a string of digits, Jackson's default
 * output) or from an ISO-8601 text such as "2024-05-06T07:08:09Z" or
 * "2024-05-06T07:08:09.123+0000" (Jackson's text output). An empty text gives <code>null</code>.
 */
public class DateDeserializer extends JsonDeserializer<Date> {

	/**
	 * @see JsonDeserializer#deserialize(JsonParser, DeserializationContext)
	 */
	@Override
	public Date deserialize(JsonParser _parser, DeserializationContext _context) throws IOException {
		if (_parser.currentToken() == JsonToken.VALUE_NUMBER_INT) {
			return new Date(_parser.getLongValue());
		}

		final String text = _parser.getValueAsString();
		// An object or array is not a date; skip it so that the parser stays in step.
		_parser.skipChildren();

		if (text == null || text.isBlank()) {
			return null;
		}

		final String trimmed = text.trim();
		if (trimmed.matches("-?\\d+")) {
			return new Date(Long.parseLong(trimmed));
		}

		try {
			// The context's date format (Jackson's StdDateFormat) reads ISO-8601 and RFC 1123.
			return _context.parseDate(trimmed);
		} catch (final IllegalArgumentException _iae) {
			return (Date) _context.handleWeirdStringValue(Date.class, trimmed, _iae.getMessage());
		}
	}
}

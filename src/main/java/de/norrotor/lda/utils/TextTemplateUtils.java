package de.norrotor.lda.utils;

import de.norrotor.lda.resources.ResourceIDs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Formatter;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for text templates.
 *
 */
public class TextTemplateUtils {

	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(TextTemplateUtils.class);

	private TextTemplateUtils() {
		// private constructor
	}

	/**
	 * Creates a structured text from a text template.
	 * @see #readTextFromResource(String, Object...)
	 * @param _templateName The name of the text template.
	 * @param _objects The objects the template should be filled with.
	 * @return The structured text, or an empty string if the template could not be read.
	 */
	public static String getTextTemplate(final String _templateName, final Object... _objects) {
		// No leading slash, so the path resolves relative to the package of ResourceIDs.
		final String file = "text/template/" + _templateName;
		String text = TextTemplateUtils.readTextFromResource(file, _objects);
		// A missing resource or a read failure both end up as an empty string here.
		if (text == null) {
			text = "";
		}

		return text;
	}

	/**
	 * Create a text from a template.
	 * @see Formatter#format(String, Object...)
	 * @param _file The file to read.
	 * @param _objects The objects the template should be filled with.
	 * @return The structured text, or {@code null} if the file could not be read.
	 */
	public static String readTextFromResource(final String _file, final Object... _objects) {
		String text = null;

		try (InputStream is = ResourceIDs.class.getResourceAsStream(_file)) {
			if (is == null) {
				TextTemplateUtils.log.error(Localization.getLocalizedString("logging_file_not_found", _file));
			} else {
				// Decoded with the JVM's default charset, so non-ASCII templates can read
				// differently on other platforms.
				text = IOUtils.toString(is, Charset.defaultCharset());

				try (Formatter formatter = new Formatter()) {
					// The whole template is a format string. A literal percent sign must be
					// written as %%. For example, "Hi %s" with "x" gives "Hi x". A malformed
					// pattern throws an unchecked exception that the IOException handler does not
					// catch.
					formatter.format(text, _objects);
					text = formatter.toString();
				}
			}
		} catch (final IOException _ioe) {
			TextTemplateUtils.log.error("", _ioe);
		}

		return text;
	}
}

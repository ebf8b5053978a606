package de.norrotor.lda.utils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks up localized strings in the resource bundle
 * <code>de/norrotor/lda/resources/messages.properties</code>.
 *
 */
public final class Localization {

	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(Localization.class);

	/** Base name of the resource bundle, beside <code>ResourceIDs</code>. */
	private static final String BUNDLE_NAME = "de.norrotor.lda.resources.messages";

	/** The bundle, loaded once for the default locale. */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(Localization.BUNDLE_NAME);

	private Localization() {
		// private constructor
	}

	/**
	 * Returns the localized string for a key.
	 * @see MessageFormat#format(String, Object...)
	 * @param _key The key in the resource bundle.
	 * @param _args The arguments filled into the placeholders <code>{0}</code>, <code>{1}</code>, ...
	 * @return The value filled with the arguments, the raw value without arguments, or the key
	 *         itself if the bundle has no such key.
	 */
	public static String getLocalizedString(final String _key, final Object... _args) {
		if (!Localization.BUNDLE.containsKey(_key)) {
			Localization.log.warn("No localized string for key \"{}\"", _key);
			return _key;
		}

		final String value = Localization.BUNDLE.getString(_key);
		if (_args == null || _args.length == 0) {
			return value;
		}

		return MessageFormat.format(value, _args);
	}
}

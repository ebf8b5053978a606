package de.norrotor.lda.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the application settings from <code>/settings.properties</code> on the classpath. A Java
 * system property of the same name (e.g. <code>-Dserver_host=...</code>) overrides a setting.
 *
 */
public final class SettingsUtils {

	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(SettingsUtils.class);

	/** Classpath location of the settings file. */
	private static final String SETTINGS_FILE = "/settings.properties";

	/** The settings read from the file. */
	private static final Properties SETTINGS = SettingsUtils.load();

	private SettingsUtils() {
		// private constructor
	}

	private static Properties load() {
		final Properties properties = new Properties();

		try (InputStream is = SettingsUtils.class.getResourceAsStream(SettingsUtils.SETTINGS_FILE)) {
			if (is == null) {
				SettingsUtils.log.warn("Settings file {} not found", SettingsUtils.SETTINGS_FILE);
			} else {
				properties.load(is);
			}
		} catch (final IOException _ioe) {
			SettingsUtils.log.error("", _ioe);
		}

		return properties;
	}

	/**
	 * Returns a setting.
	 * @param _key The name of the setting.
	 * @return The value, or <code>null</code> if it is not set.
	 */
	public static String getString(final String _key) {
		return SettingsUtils.getString(_key, null);
	}

	/**
	 * Returns a setting.
	 * @param _key The name of the setting.
	 * @param _default The value to use if the setting is not set.
	 * @return The system property, else the value from the settings file, else the default.
	 */
	public static String getString(final String _key, final String _default) {
		return System.getProperty(_key, SettingsUtils.SETTINGS.getProperty(_key, _default));
	}

	/**
	 * Returns a numeric setting.
	 * @param _key The name of the setting.
	 * @param _default The value to use if the setting is not set.
	 * @return The value as an int.
	 */
	public static int getInt(final String _key, final int _default) {
		final String value = SettingsUtils.getString(_key);
		if (value == null) {
			return _default;
		}

		return Integer.parseInt(value.trim());
	}

	/**
	 * Returns a boolean setting.
	 * @param _key The name of the setting.
	 * @return <code>true</code> if the value is "true" (any case), otherwise <code>false</code>.
	 */
	public static boolean getBoolean(final String _key) {
		return Boolean.parseBoolean(SettingsUtils.getString(_key));
	}
}

package de.norrotor.lda.utils;

/**
 * String helpers.
 *
 */
public final class StringUtils {

	private StringUtils() {
		// private constructor
	}

	/**
	 * Tells whether a string has no content.
	 * @param _string The string to test.
	 * @return <code>true</code> if the string is <code>null</code> or empty after trimming.
	 */
	public static boolean isEmptyString(final String _string) {
		return _string == null || _string.trim().isEmpty();
	}
}

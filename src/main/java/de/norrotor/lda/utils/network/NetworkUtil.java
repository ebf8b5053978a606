package de.norrotor.lda.utils.network;

/**
 * Network helpers for the control-service code.
 */
public final class NetworkUtil {

	private NetworkUtil() {
	}

	/**
	 * Formats a hardware address as upper-case hex pairs separated by colons, e.g.
	 * "00:1A:2B:3C:4D:5E".
	 * @param _mac the hardware address bytes
	 * @return the formatted address
	 */
	public static String macBytesToString(byte[] _mac) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _mac.length; i++) {
			if (i > 0) {
				sb.append(':');
			}
			sb.append(String.format("%02X", _mac[i]));
		}
		return sb.toString();
	}
}

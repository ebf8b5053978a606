/*
 * Keeps a snapshot of the host's non-loopback hardware addresses, refreshed endlessly by a
 * background thread that initialize() starts, and serves them as one comma-joined string. Each
 * refresh builds a new set and replaces the volatile reference, so readers see a whole set. Before
 * the first refresh, getMacsForRequest returns an empty string.
 */
package de.norrotor.lda.utils.network;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkStatus {

	private static final Logger log = LoggerFactory.getLogger(NetworkStatus.class);
	private static volatile Set<String> macAddresses = new LinkedHashSet<>();

	public static void initialize() {
		new Thread(() -> {
			ExpBackoffDelay delay = ExpBackoffDelay.createGenericRequestDelay();
			while (true) {
				try {
					updateMacAddresses();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
				// The delay is never reset, so waits grow 1 s, 1.3 s, 1.69 s and so on, reaching
				// the 10-minute cap after about 25 rounds.
				delay.sleep();      // delay after each try
			}
		}).start();
	}

	public static String getMacsForRequest() {
		return macAddresses.stream()
				.filter(Objects::nonNull)
				.collect(Collectors.joining(","));
	}

	private static void updateMacAddresses() throws SocketException {
		Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
		Set<String> macs = new LinkedHashSet<>();

		for (NetworkInterface netint : Collections.list(nets)) {
			if (!netint.isLoopback() && netint.getHardwareAddress() != null) {
				macs.add(NetworkUtil.macBytesToString(netint.getHardwareAddress()));
			}
		}

		// A fresh set is swapped in rather than the shared one being edited, so a stream running
		// in getMacsForRequest never sees the set change under it.
		macAddresses = macs;
	}
}

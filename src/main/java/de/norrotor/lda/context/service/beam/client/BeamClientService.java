/*
 * Keeps at most one beam client thread at a time: the current runnable and thread sit in static
 * fields guarded by a ReentrantLock. Starting always stops the previous client first, and because
 * the lock is reentrant, startBeamClient can call stopBeamClient while holding it.
 */
package de.norrotor.lda.context.service.beam.client;

import de.norrotor.lda.domain.Beam;
import de.norrotor.lda.utils.MiscUtils;

import java.util.concurrent.locks.ReentrantLock;

public class BeamClientService {

	private static BeamClientRunnable currentRunnable;
	
	private static Thread currentThread;
	
	private static final ReentrantLock lock = new ReentrantLock();
	
	/**
	 * Stops a running beam client and starts a new one for the given beam.
	 * 
	 * @param _beam
	 */
	public static void startBeamClient(final Beam _beam) {
		lock.lock();
		try {
			stopBeamClient();
			// The name joins port, multicast IP, IP:port and a MiscUtils.nextLong() value, so two
			// clients on one beam get different names.
			final StringBuilder name = new StringBuilder();
			name.append(BeamClientRunnable.class.getSimpleName());
			name.append("@");
			name.append(_beam.getBeamerPort());
			name.append(" ");
			name.append(_beam.getBeamerMcastIp());
			name.append(" ");
			name.append(_beam.getBeamerIp());
			name.append(":");
			name.append(_beam.getBeamerPort());
			name.append(" ");
			name.append("(");
			name.append(MiscUtils.nextLong());
			name.append(")");
			currentRunnable = new BeamClientRunnable(_beam);
			currentThread = new Thread(currentRunnable);
			currentThread.setName(name.toString());
			// A daemon thread does not keep the JVM running.
			currentThread.setDaemon(true);
			currentThread.setPriority(Thread.MIN_PRIORITY);
			currentThread.start();
		}
		finally {
			lock.unlock();
		}
	}
	
	public static void stopBeamClient() {
		lock.lock();
		try {
			if (currentRunnable != null) {
				// Closing the sockets wakes a thread blocked in receive, which an interrupt alone
				// does not do for these socket types.
				currentRunnable.stop();
				currentRunnable = null;
			}
			if (currentThread != null) {
				currentThread.interrupt();
				currentThread = null;
			}
		}
		finally {
			lock.unlock();
		}
	}
}

/*
 * Starts and stops the demo proxy under one lock. startProxy closes the current proxy, launches a
 * new DemoProxyRunnable on a daemon thread, and then has every user context run a VncCallable for
 * the local VNC listening port. killProxy closes the current proxy. Both wait up to three seconds
 * for the lock and silently do nothing if they do not get it.
 */
package de.norrotor.lda.context.service.beam.proxy;

import de.norrotor.lda.Settings;
import de.norrotor.lda.concurrent.user.VncCallable;
import de.norrotor.lda.domain.Proxy;
import de.norrotor.lda.utils.ConcurrentUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DemoProxyService {

	private static final Logger log = LoggerFactory
			.getLogger(DemoProxyService.class);
	private static DemoProxyRunnable current;
	private static final ReentrantLock lock = new ReentrantLock();
	private static final int LOCK_TIMEOUT = 3000;

	public static void killProxy() {
		try {
			if (!lock.tryLock(LOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
				return;
			}
			
			try {

				if (current == null) {
					return;
				}

				log.info(String.format("Killing demo proxy %s...", DemoProxyRunnable
						.getProxy().toString()));

				current.close();
			} finally {
				lock.unlock();
			}
		} catch (InterruptedException _ie) {
			log.error("", _ie);
		}
	}

	public static void startProxy(Proxy _proxy) {
		try {
			if (!lock.tryLock(LOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
				return;
			}
			
			try {
				// killProxy takes the lock again, which works because this thread already holds
				// the reentrant lock.
				killProxy();
				log.info(String.format("Starting demo proxy %s...", _proxy.toString()));
				current = new DemoProxyRunnable(_proxy);
				Thread dprThread = new Thread(current);
				dprThread.setName(DemoProxyRunnable.class.getSimpleName());
				dprThread.setDaemon(true);
				dprThread.setPriority(Thread.MIN_PRIORITY);
				dprThread.start();
				// Gives the proxy thread time to reach accept before the user contexts connect to
				// localhost on the VNC listening port.
				Thread.sleep(200);
				ConcurrentUtils.invokeLaterOnAllUserContexts(
						new VncCallable("localhost", Settings.BEAM_VNC_LISTENING_PORT));
			} finally {
				lock.unlock();
			}
		} catch (InterruptedException _ie) {
			log.error("", _ie);
		}
	}
}

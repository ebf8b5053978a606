package de.norrotor.lda.utils.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs exceptions that end a thread.
 */
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final Logger log = LoggerFactory.getLogger(UncaughtExceptionHandler.class);

	/**
	 * Logs the throwable together with the name of the thread it ended.
	 */
	@Override
	public void uncaughtException(Thread _thread, Throwable _throwable) {
		log.error("Uncaught exception in thread \"" + _thread.getName() + "\"", _throwable);
	}
}

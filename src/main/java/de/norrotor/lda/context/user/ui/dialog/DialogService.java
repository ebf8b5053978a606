package de.norrotor.lda.context.user.ui.dialog;

import de.norrotor.lda.context.user.UserContextImpl;

import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for the dialog logic.
 */
public class DialogService {

	private static final Logger log = LoggerFactory.getLogger(DialogService.class);

	private static DialogService instance;

	private static final String MAIN = "main";


	public static synchronized DialogService getInstance() {

		if (instance == null) {
			instance = new DialogService();
		}

		return instance;
	}

	/**
	 * Blocks the caller until the view closes and returns the view's result. Calling this on the
	 * display thread would wait forever, because the queued open could never run.
	 */
	public static Map<String, String> showDialog(Dialogs _dialogs) {

		// Only the dialog under the key "main" is shown.
		final DialogView view = new DialogView(_dialogs.getDialogs().get(MAIN));

		UserContextImpl.getDefaultDisplay().asyncExec(
				new Runnable() {

					/**
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run() {

						view.open();
					}
				});

		Lock llock = view.getLock();
		Condition lcondition = view.getCondition();

		// The loop re-checks after each wake-up, since await can return without a signal. An
		// interrupt is logged and waiting continues. The check under the lock catches a close
		// that signalled before this thread took the lock.
		while (!view.isClosed()) {

			llock.lock();

			try {

				if (!view.isClosed()) {
					lcondition.await();
				}

			} catch (InterruptedException _ie) {

				log.error("", _ie);

			} finally {

				llock.unlock();
			}
		}

		return view.get();
	}

	/**
	 * Creates the dialog service.
	 */
	private DialogService() {

		// nop
	}
}

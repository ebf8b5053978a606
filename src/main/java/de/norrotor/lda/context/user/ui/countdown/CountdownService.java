/*
 * Opens and closes countdown windows by a description key from any thread. showCountdown builds
 * each view on the default display's UI thread and records it in a shared map, closeCountdown
 * looks it up there, and a dispose listener removes the entry again. Every map access locks on the
 * map itself, since it is a plain HashMap.
 */
package de.norrotor.lda.context.user.ui.countdown;

import de.norrotor.lda.context.user.UserContextImpl;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

public class CountdownService {

	private static CountdownService instance;

	/**
	 * This map associates the descriptions of the countdowns with the countdown
	 * views.
	 */
	private final Map<String, CountdownView> views = new HashMap<>();

	public static void closeCountdown(String _description) {

		CountdownView view = null;

		// The lock is held only for the lookup, and close runs outside it.
		synchronized (CountdownService.getInstance().getViews()) {

			view = CountdownService.getInstance().getViews().get(_description);
		}

		if (view == null) {
			return;
		}

		view.close();
	}

	public static synchronized CountdownService getInstance() {

		if (instance == null) {
			instance = new CountdownService();
		}

		return instance;
	}

	public static void showCountdown(
			final String _description,
			final long _countdown) {

		// A zero or negative duration opens no window.
		if (_countdown <= 0) {
			return;
		}

		UserContextImpl.getDefaultDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {

				final CountdownView view = new CountdownView(_countdown);

				synchronized (CountdownService.getInstance().getViews()) {

					// A second countdown with the same description replaces the earlier entry, so
					// closeCountdown then reaches only the newer view.
					CountdownService.getInstance().getViews().put(_description, view);
				}

				view.getShell().addDisposeListener(new DisposeListener() {

					/**
					 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
					 */
					@Override
					public void widgetDisposed(DisposeEvent _event) {

						synchronized (CountdownService.getInstance().getViews()) {

							// The two-argument remove drops the entry only if it still maps to
							// this view, so disposing an older view cannot unregister a newer one
							// with the same description.
							CountdownService.getInstance().getViews().remove(_description, view);
						}
					}
				});

				view.open();
			}
		});
	}

	private CountdownService() {

		// nop
	}

	public Map<String, CountdownView> getViews() {

		return this.views;
	}
}

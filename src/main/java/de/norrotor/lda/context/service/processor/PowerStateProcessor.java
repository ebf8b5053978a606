/*
 * Carries out a PowerState request on this host: log users off, reboot or shut down. run() reads
 * the request's type, timeout in seconds and force flag, then calls logoff once for each user
 * context, or reboot or shutdown, which both go through power. Each path builds a daemon,
 * minimum-priority thread that sleeps for the timeout and then acts. A separate task shows users a
 * localized dialog built from a template. When force is false, a reply whose "tag" property is
 * "cancel" interrupts that thread while it sleeps, and it then ends without acting.
 */
package de.norrotor.lda.context.service.processor;

import de.norrotor.lda.concurrent.user.DialogCallable;
import de.norrotor.lda.concurrent.user.LogoffRunnable;
import de.norrotor.lda.context.service.ServiceContextImpl;
import de.norrotor.lda.context.service.parser.deserializer.dialog.DialogsDeserializer;
import de.norrotor.lda.context.user.UserContext;
import de.norrotor.lda.context.user.ui.dialog.Dialogs;
import de.norrotor.lda.domain.PowerState;
import de.norrotor.lda.domain.PowerState.Type;
import de.norrotor.lda.natives.Power;
import de.norrotor.lda.utils.CollectionUtils;
import de.norrotor.lda.utils.ConcurrentUtils;
import de.norrotor.lda.utils.Localization;
import de.norrotor.lda.utils.TextTemplateUtils;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PowerStateProcessor implements Runnable {

	static final Logger log = LoggerFactory.getLogger(PowerStateProcessor.class);

	public static final String PROPERTYNAME_TAG = "tag";
	public static final String PROPERTYVALUE_CANCEL = "cancel";

	/**
	 * Returns null when no context exists for the user, otherwise the started thread. A timeout of
	 * 0, a negative one or Long.MAX_VALUE means no wait and no dialog. For example, 30 waits 30 *
	 * 1000 = 30000 ms.
	 */
	public static Thread logoff(String _user, long _timeout, boolean _force) {
		final UserContext ucontext = ServiceContextImpl.getInstance().getContextFor(_user);

		if (ucontext == null) {
			return null;
		}

		final Thread logoffThread = new Thread(PowerState.class.getSimpleName()) {

			@Override
			public void run() {
				try {
					// Same range test as the dialog branch below, so a dialog is offered only when
					// there is a wait it could cancel.
					if (_timeout > 0 && _timeout < Long.MAX_VALUE) {
						sleep(_timeout * 1000);
					}
				} catch (final InterruptedException _ie) {
					// An interrupt comes from a cancel reply, so returning here skips the logoff.
					log.info("", _ie);

					return;
				}

				ConcurrentUtils.invokeLaterOnUserContext(ucontext, new LogoffRunnable());
			}
		};
		logoffThread.setDaemon(true);
		logoffThread.setPriority(Thread.MIN_PRIORITY);

		if (_timeout > 0 && _timeout < Long.MAX_VALUE) {
			ConcurrentUtils.invokeLater(new Runnable() {

				@Override
				public void run() {
					try {
						// Forced requests use the info template, which only informs the user;
						// unforced ones use the option template, whose reply may carry the cancel
						// tag.
						final String template = _force? "template_logoff_info" : "template_logoff_option";
						
						final Dialogs dialogs =
								DialogsDeserializer.deserialize(
										TextTemplateUtils.getTextTemplate(
												Localization.getLocalizedString(template),
												_timeout));

						if (_force) {
							ConcurrentUtils.invokeLaterOnUserContext(ucontext, new DialogCallable(dialogs));
						} else {
							ConcurrentUtils.invokeLaterOnUserContext(
									ucontext,
									new DialogCallable(dialogs),
									new CallableProcessor<Map<String, String>>() {
			
										@Override
										public void process(Map<String, String> _t) {
											// A cancel that arrives after the sleep has finished
											// no longer stops the logoff.
											if (PROPERTYVALUE_CANCEL.equals(_t.get(PROPERTYNAME_TAG))) {
												logoffThread.interrupt();
											}
										}
			
									});
						}
					} catch (final IOException _ioe) {
						// A template that cannot be read or parsed only costs the dialog; the
						// logoff thread is still started below.
						log.warn("", _ioe);
					}
				}

			});
		}

		logoffThread.start();

		return logoffThread;
	}

	/**
	 * The user list is read once here. With no users logged in, the thread skips both the wait and
	 * the dialog, so the machine reboots or shuts down at once whatever the timeout.
	 */
	private static Thread power(final Type _type, final long _timeout, final boolean _force) {
		final Collection<String> users = ServiceContextImpl.getInstance().getHostState().getUsers();

		final Thread powerThread = new Thread(PowerState.class.getSimpleName()) {

			@Override
			public void run() {
				try {
					if (!CollectionUtils.isEmptyCollection(users)) {
						if (_timeout > 0 && _timeout < Long.MAX_VALUE) {
							sleep(_timeout * 1000);
						}
					}
				} catch (final InterruptedException _ie) {
					log.info("", _ie);

					return;
				}

				// A LOGOFF type matches no case here, so the thread ends without doing anything.
				switch (_type) {
					case REBOOT: {
						Power.reboot();
						break;
					}
					case SHUTDOWN: {
						Power.shutdown();
						break;
					}
				}
			}
		};
		powerThread.setDaemon(true);
		powerThread.setPriority(Thread.MIN_PRIORITY);

		if (!CollectionUtils.isEmptyCollection(users)) {
			if (_timeout > 0 && _timeout < Long.MAX_VALUE) {
				ConcurrentUtils.invokeLater(new Runnable() {

					@Override
					public void run() {
						try {
							String template = null;
							switch (_type) {
								case REBOOT: {
									template = _force? "template_reboot_info" : "template_reboot_option";
									break;
								}
								case SHUTDOWN: {
									template = _force? "template_shutdown_info" : "template_shutdown_option";
									break;
								}
								// Returning here means no dialog is shown for types without a
								// template.
								default: {
									return;
								}
							}
							
							final Dialogs dialogs =
									DialogsDeserializer.deserialize(
											TextTemplateUtils.getTextTemplate(Localization.getLocalizedString(template),
											_timeout));

							if (_force) {
								// The dialog goes to every user context, so a cancel from any one
								// user stops the reboot or shutdown for all of them.
								ConcurrentUtils.invokeLaterOnAllUserContexts(new DialogCallable(dialogs));
							} else {
								ConcurrentUtils.invokeLaterOnAllUserContexts(
										new DialogCallable(dialogs),
										new CallableProcessor<Map<String, String>>() {
		
											@Override
											public void process(Map<String, String> _t) {
												if (PROPERTYVALUE_CANCEL.equals(_t.get(PROPERTYNAME_TAG))) {
													powerThread.interrupt();
												}
											}
		
										});
							}
						} catch (final IOException _ioe) {
							log.warn("", _ioe);
						}
					}

				});
			}
		}

		powerThread.start();

		return powerThread;
	}

	/**
	 * The returned thread is discarded, so callers cannot cancel the reboot or join it.
	 */
	public static void reboot(long _delay, boolean _force) {
		power(Type.REBOOT, _delay, _force);
	}

	public static void shutdown(long _delay, boolean _force) {
		power(Type.SHUTDOWN, _delay, _force);
	}

	/**
	 * May be null; run checks for that before using it.
	 */
	private final PowerState powerState;

	PowerStateProcessor(PowerState _powerState) {
		powerState = _powerState;
	}

	@Override
	public void run() {
		// A missing state or type is ignored without logging.
		if (getPowerState() == null) {
			return;
		}

		if (getPowerState().getType() == null) {
			return;
		}

		final boolean force = getPowerState().isForce();
		final long timeout = getPowerState().getTimeout();
		final Type type = getPowerState().getType();

		switch (type) {
			case LOGOFF: {
				// Each user gets a separate thread, dialog and timer. The context is found again
				// by name inside logoff, and a RemoteException from one user is logged without
				// stopping the loop for the rest.
				for (UserContext ucontext : ServiceContextImpl.getInstance().getContextsCopy()) {
					try {
						logoff(ucontext.whoami(), timeout, force);
					} catch (final RemoteException _re) {
						log.warn("", _re);
					}
				}
				break;
			}
			case REBOOT: {
				reboot(timeout, force);
				break;
			}
			case SHUTDOWN: {
				shutdown(timeout, force);
				break;
			}
		}
	}

	public PowerState getPowerState() {
		return powerState;
	}
}

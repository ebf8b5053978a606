/*
 * Builds user-facing messages from a host's state and shows them one at a time on a single
 * background thread. createMessage turns each present state of a HostState into localized text,
 * icon and status, with an active exam filling the headline and every other entry going into the
 * sub-lists. showMessage puts a non-empty message on a bounded queue under the shared lock and
 * signals the condition. The daemon MessageController thread is started when the singleton is
 * first created; it waits on that condition, polls one message, opens its view on the default
 * display, waits for the message's duration and then closes it.
 */
package de.norrotor.lda.context.user.ui.message;

import de.norrotor.lda.context.user.UserContextImpl;
import de.norrotor.lda.context.user.ui.Settings;
import de.norrotor.lda.domain.Beam;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.domain.State;
import de.norrotor.lda.utils.Localization;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageService {

    /**
     * Logging.
     */
    private static final Logger log = LoggerFactory.getLogger(MessageService.class);

	/**
	 * Created lazily by getInstance; constructing it starts the consumer thread, so exactly one
	 * instance should exist.
	 */
	private static MessageService instance = null;

	/**
	 * Made from lock; signalled on each enqueue and awaited by the consumer while the queue is
	 * empty.
	 */
	private final Condition condition;

	private final Lock lock = new ReentrantLock();

	/**
	 * Created on first use in getMessages with capacity Settings.MESSAGE_QUEUE_CAPACITY; add on a
	 * full LinkedBlockingQueue throws IllegalStateException.
	 */
	private Queue<Message> messages;

	/**
	 * Every argument is a localization key. The headline is filled only when _primary is set and
	 * the message has neither text nor icon yet; otherwise the entry is appended to the sub-lists.
	 */
	private static void addToMessage(Message _message, boolean _primary, String _label, String _icon) {
		if (_primary && _message.getIcon() == null && _message.getText() == null) {
			_message.setText(Localization.getLocalizedString(_label));
			_message.setIcon(Localization.getLocalizedString(_icon));
		}
		else {
			_message.addSubtext(Localization.getLocalizedString(_label));
			_message.addSubicon(Localization.getLocalizedString(_icon));
		}
	}

	/**
	 * Same rule, but a status is also carried. With _primary false the entry always goes to the
	 * sub-lists, even if the headline is empty: exam OFF plus beam START_SERVER leaves text null
	 * and makes the beam label the first subtext.
	 */
	private static void addToMessage(Message _message, boolean _primary, String _label, String _icon, String _status) {
		if (_primary && _message.getIcon() == null && _message.getText() == null) {
			_message.setText(Localization.getLocalizedString(_label));
			_message.setIcon(Localization.getLocalizedString(_icon));
			_message.setStatus(Localization.getLocalizedString(_status));
		}
		else {
			_message.addSubtext(Localization.getLocalizedString(_label));
			_message.addSubicon(Localization.getLocalizedString(_icon));
			_message.addSubStatus(Localization.getLocalizedString(_status));
		}
	}

	public static Message createMessage(HostState _hostState) {
		return createMessage(_hostState, false);
	}

	/**
	 * Sections run in a fixed order, which fixes the order of sub entries. When _processNulls is
	 * true, a null internet, webfilter, intranet, printer, input or usb state adds an "unknown"
	 * entry sharing message_status_unknown. Null exam or beam states add nothing either way.
	 */
	public static Message createMessage(HostState _hostState, boolean _processNulls) {
		Message message = new Message();
		//
    	// examination
    	//
		State exam = _hostState.getExamState();
    	if (exam != null)  {
    		// Only ON contributes, and it is the only primary call, so OFF or any other value
    		// leaves the headline empty.
    		switch (exam.getState()) {
				case ON:
					addToMessage(message, true, "message_exam_on_label", "message_exam_on_icon", "message_exam_on_status");
					break;
				case OFF:
				default:
					break;
			}
    	}
    	//
    	// beam
    	//
    	Beam beam = _hostState.getBeam();
    	if (beam != null)  {
    		// Calling equals on the constant tolerates a null action; actions other than the two
    		// listed add nothing.
    		if (Beam.Action.START_SERVER.equals(beam.getAction()))  {
    			addToMessage(message, false, "message_beam_on_label", "message_beam_on_icon", "message_beam_on_status");
    		}
    		else if (Beam.Action.STOP_SERVER.equals(beam.getAction()))  {
    			addToMessage(message, false, "message_beam_off_label", "message_beam_off_icon", "message_beam_off_status");
    		}
    	}
    	//
    	// internet
    	//
		State internet = _hostState.getInternet();
    	if (internet != null)  {
    		switch (internet.getState()) {
				case OFF:
					addToMessage(message, false, "message_internet_off_label", "message_internet_off_icon", "message_internet_off_status");
					break;
				case ON:
					addToMessage(message, false, "message_internet_on_label", "message_internet_on_icon", "message_internet_on_status");
					break;
				default:
					break;
			}
    	}
    	else {
    		if (_processNulls) {
    			addToMessage(message, false, "message_internet_unknown_label", "message_internet_unknown_icon", "message_status_unknown");
			}
    	}
    	//
    	// webfilter
    	//
		State webfilter = _hostState.getWebfilter();
    	if (webfilter != null)  {
    		switch (webfilter.getState()) {
				case OFF:
					addToMessage(message, false, "message_webfilter_off_label", "message_webfilter_off_icon", "message_webfilter_off_status");
					break;
				case ON:
					addToMessage(message, false, "message_webfilter_on_label", "message_webfilter_on_icon", "message_webfilter_on_status");
					 break;
				default:
					break;
			}
    	}
    	else {
    		if (_processNulls) {
    			addToMessage(message, false, "message_webfilter_unknown_label", "message_webfilter_unknown_icon", "message_status_unknown");
			}
    	}
    	//
    	// intranet
    	//
		State intranet = _hostState.getIntranet();
    	if (intranet != null)  {
    		switch (intranet.getState()) {
				case OFF:
					addToMessage(message, false, "message_intranet_off_label", "message_intranet_off_icon", "message_intranet_off_status");
					break;
				case ON:
					addToMessage(message, false, "message_intranet_on_label", "message_intranet_on_icon", "message_intranet_on_status");
					break;
				default:
					break;
			}
    	}
    	else {
    		if (_processNulls) {
    			addToMessage(message, false, "message_intranet_unknown_label", "message_intranet_unknown_icon", "message_status_unknown");
			}
    	}
    	//
    	// printer
    	//
		State printer = _hostState.getPrinter();
    	if (printer != null)  {
    		switch (printer.getState()) {
				case OFF:
					addToMessage(message, false, "message_printer_off_label", "message_printer_off_icon", "message_printer_off_status");
					break;
				case ON:
					addToMessage(message, false, "message_printer_on_label", "message_printer_on_icon", "message_printer_on_status");
					break;
				default:
					break;
			}
    	}
    	else {
    		if (_processNulls) {
    			addToMessage(message, false, "message_printer_unknown_label", "message_printer_unknown_icon", "message_status_unknown");
			}
    	}
    	//
    	// input
    	//
		State input = _hostState.getInput();
    	if (input != null)  {
    		switch (input.getState()) {
				case OFF:
					addToMessage(message, false, "message_input_off_label", "message_input_off_icon", "message_input_off_status");
					break;
				case ON:
					addToMessage(message, false, "message_input_on_label", "message_input_on_icon", "message_input_on_status");
					break;
				default:
					break;
			}
    	}
    	else {
    		if (_processNulls) {
    			addToMessage(message, false, "message_input_unknown_label", "message_input_unknown_icon", "message_status_unknown");
			}
    	}
    	//
    	// usb
    	//
		State usb = _hostState.getUsb();
    	if (usb != null)  {
    		switch (usb.getState()) {
				case OFF:
					addToMessage(message, false, "message_usb_off_label", "message_usb_off_icon", "message_usb_off_status");
					break;
				case ON:
					addToMessage(message, false, "message_usb_on_label", "message_usb_on_icon", "message_usb_on_status");
					break;
				default:
					break;
			}
    	}
    	else {
    		if (_processNulls) {
    			addToMessage(message, false, "message_usb_unknown_label", "message_usb_unknown_icon", "message_status_unknown");
			}
    	}
    	return message;
	}

	/**
	 * Synchronized so that concurrent first calls create one instance and therefore start one
	 * consumer thread.
	 */
	public synchronized static MessageService getInstance() {
		if (instance == null)  {
			instance = new MessageService();
		}
		return instance;
	}

	public static void showMessage(Message _message) {
    	// Null and empty messages are dropped before getInstance is touched, so they never start
    	// the consumer thread.
    	if (_message == null) return;
    	if (_message.isEmpty()) return;
    	Lock llock = getInstance().getLock();
    	Condition lcondition = getInstance().getCondition();
    	llock.lock();
    	try {
			// The message is added before signalling while the lock is held, so the woken consumer
			// finds it; Condition.signal on a ReentrantLock requires holding that lock.
			getInstance().getMessages().add(_message);
			lcondition.signal();
		}
    	finally {
    		llock.unlock();
		}
	}

	private MessageService() {
		// The condition must exist before the thread starts, since the thread reads it through
		// getCondition.
		condition = lock.newCondition();
		Thread thread = new Thread(new MessageController());
		// As a daemon thread it does not keep the JVM alive, and minimum priority keeps it behind
		// other work.
		thread.setDaemon(true);
		thread.setName(MessageController.class.getSimpleName());
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	Condition getCondition() {
		return condition;
	}

	Lock getLock() {
		return lock;
	}

	/**
	 * Creation is guarded by the lock; callers get the live queue itself.
	 */
	public Queue<Message> getMessages() {
    	lock.lock();
    	try {
			if (messages == null) {
				messages = new LinkedBlockingQueue<>(Settings.MESSAGE_QUEUE_CAPACITY);
			}
		}
		finally {
    		lock.unlock();
		}
		return messages;
    }

    private class MessageController implements Runnable {

    	MessageController() {
		}

		@Override
		public void run() {
			// Each pass shows exactly one message; the loop only ends when the thread is
			// interrupted while idle.
			while (true) {

				// fetch message from queue
				Message message = null;
				Lock llock = getLock();
				Condition lcondition = getCondition();
            	llock.lock();
            	try {
    				// getMessages locks again while the lock is held here, which works because the
    				// lock is reentrant.
    				if (!getMessages().isEmpty()) {
    					message = getMessages().poll();
    				}
    				else {
    					try {
    						// await releases the lock while waiting and reacquires it before
    						// returning; continue re-checks the queue, which also covers spurious
    						// wakeups.
    						lcondition.await();
    						continue;
    					}
    					catch (InterruptedException _ie) {
    						log.warn("", _ie);
    						// Ends the consumer thread; the finally block still releases the lock.
    						return;
    					}
    				}
				}
				finally {
    				llock.unlock();
				}

				// open message
				final MessageView view = new MessageView(message);
    			// The view is opened asynchronously on the UI thread, so this thread goes straight
    			// on to timing.
    			UserContextImpl.getDefaultDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						view.open();
					}
				});

    			// wait and close message
    			try {
            		// millis is the extra display time after the animation wait. A timeout above
            		// zero is read as seconds (5 gives 5000). Zero or below polls until the user
            		// closes the view and leaves millis at 0. Null gives animation + main duration
            		// + one extra per subtext, for example with three subtexts animation + main +
            		// 3 × extra.
            		long millis = 0L;
            		if (message.getTimeout() != null) {
            			if (message.getTimeout() <= 0) {
            				// No timeout: the message stays until the user closes it, then the
            				// next one is shown.
            				while (!view.isClosed()) {
            					Thread.sleep(Settings.MESSAGE_ANIMATION_DURATION);
            				}
            			}
            			else {
            				millis = (message.getTimeout() * 1000);
            			}
            		}
            		else {
                		millis += Settings.MESSAGE_ANIMATION_DURATION;
                		millis += Settings.UI_MESSAGE_SHOW_DURATION_MAIN;
                		if (message.getSubtext() != null && message.getSubtext().size() > 0) {
                			millis += (message.getSubtext().size() * Settings.UI_MESSAGE_SHOW_DURATION_EXTRA);
                		}
            		}
            		log.info("Message timeout: " + millis + ".");
            		// The locals are reused for the view's own lock and condition; the await lasts
            		// at most one animation duration and ends early if the view signals.
            		llock = view.getLock();
            		lcondition = view.getCondition();
            		llock.lock();
            		try {
            			lcondition.await(Settings.MESSAGE_ANIMATION_DURATION, TimeUnit.MILLISECONDS);
            		}
            		finally {
						llock.unlock();
            		}
            		// Sleeping happens after the view lock is released, so the view is never
            		// blocked for the display time.
            		Thread.sleep(millis);
				}
    			catch (InterruptedException _ie) {
					// Being interrupted here only cuts the display short; the view is still closed
					// and the loop continues.
					log.warn("", _ie);
				}
    			// Close is posted unconditionally, including when the user has already closed the
    			// view in the no-timeout case.
    			UserContextImpl.getDefaultDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						view.close();
					}
				});
			}
		}
    }

}

package de.norrotor.lda.context.service.processor;

import de.norrotor.lda.Context;
import de.norrotor.lda.concurrent.user.BeamViewStartRunnable;
import de.norrotor.lda.concurrent.user.HostStateRunnable;
import de.norrotor.lda.concurrent.user.MessageRunnable;
import de.norrotor.lda.concurrent.user.ScreenRunnable;
import de.norrotor.lda.concurrent.user.VncCallable;
import de.norrotor.lda.context.service.ProgramAccessManager;
import de.norrotor.lda.context.service.ServiceContextImpl;
import de.norrotor.lda.context.service.beam.client.BeamClientService;
import de.norrotor.lda.context.service.beam.proxy.DemoProxyService;
import de.norrotor.lda.context.user.UserContext;
import de.norrotor.lda.context.user.ui.message.MessageService;
import de.norrotor.lda.domain.Beam;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.domain.Monitor;
import de.norrotor.lda.domain.Proxy;
import de.norrotor.lda.domain.State;
import de.norrotor.lda.domain.Switch;
import de.norrotor.lda.natives.Exam;
import de.norrotor.lda.natives.Input;
import de.norrotor.lda.natives.Printer;
import de.norrotor.lda.natives.USB;
import de.norrotor.lda.utils.ConcurrentUtils;
import de.norrotor.lda.utils.controlservice.ControlServiceClient;

import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies a received, possibly partial, HostState. Every part that is set is compared with the
 * state recorded in the service context; only a part whose value differs is acted on (natives,
 * user contexts, beam, power, PAM), so a full state that is received again changes nothing. Every set
 * part is then recorded. A power state is a command and is run each time it is received. With the
 * flag set, every user context is shown a message that lists the changed parts.
 * <p>
 * Given a user context, the state is only replayed to that one new context: what it must show
 * (screen off, a running beam view) and the monitoring connection of its screen.
 */
public class HostStateProcessor implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(HostStateProcessor.class);

	/**
	 * Port the console listens on for the screen of a monitored session when the monitor names no
	 * port (the port a listening VNC viewer uses).
	 */
	private static final int MONITOR_PORT = 5500;

	/**
	 * Processors apply one at a time, so each one compares with what the one before recorded.
	 */
	private static final Lock lock = new ReentrantLock();

	private final HostState hostState;
	private final UserContext userContext;
	private final boolean showMessage;

	/**
	 * Applies the state and shows the changes in every user context.
	 */
	public HostStateProcessor(HostState _hostState) {
		this(_hostState, null, true);
	}

	/**
	 * Applies the state; with _showMessage the changes are shown in every user context.
	 */
	public HostStateProcessor(HostState _hostState, boolean _showMessage) {
		this(_hostState, null, _showMessage);
	}

	/**
	 * Replays the (recorded) state to one new user context; with _showMessage it is also shown
	 * there as a message.
	 */
	public HostStateProcessor(HostState _hostState, UserContext _userContext, boolean _showMessage) {
		hostState = _hostState;
		userContext = _userContext;
		showMessage = _showMessage;
	}

	@Override
	public void run() {
		if (userContext != null) {
			replay();
			return;
		}

		lock.lock();
		try {
			apply();
		} finally {
			lock.unlock();
		}
	}

	private void replay() {
		ConcurrentUtils.invokeLaterOnUserContext(userContext, new HostStateRunnable(hostState));

		final State screen = hostState.getScreen();
		if (screen != null && screen.getState() == Switch.OFF) {
			ConcurrentUtils.invokeLaterOnUserContext(userContext, new ScreenRunnable(Switch.OFF));
		}

		final Beam beam = hostState.getBeam();
		if (beam != null && beam.getAction() == Beam.Action.START) {
			ConcurrentUtils.invokeLaterOnUserContext(userContext, new BeamViewStartRunnable(beam));
		}

		final Monitor monitor = hostState.getMonitor();
		if (monitor != null && monitor.getHost() != null) {
			ConcurrentUtils.invokeLaterOnUserContext(userContext, new VncCallable(monitor.getHost(), monitorPort(monitor)));
		}

		if (showMessage) {
			ConcurrentUtils.invokeLaterOnUserContext(userContext,
					new MessageRunnable(MessageService.createMessage(hostState)));
		}
	}

	private void apply() {
		final HostState current = ServiceContextImpl.getInstance().getHostState();
		final HostState changes = new HostState();

		final State examState = examState(hostState);
		if (changed(examState, current.getExamState())) {
			changes.setExamState(examState);
			log.info("Exam " + examState.getState());
			if (examState.getState() == Switch.ON) {
				Exam.examOn();
			} else {
				Exam.examOff();
			}
		}

		// Before input: the screen state also applies to input, an explicit input change wins.
		final State screen = hostState.getScreen();
		if (changed(screen, current.getScreen())) {
			changes.setScreen(screen);
			log.info("Screen " + screen.getState());
			ConcurrentUtils.invokeLaterOnAllUserContexts(new ScreenRunnable(screen.getState()));
		}

		final State input = hostState.getInput();
		if (changed(input, current.getInput())) {
			changes.setInput(input);
			log.info("Input " + input.getState());
			if (input.getState() == Switch.OFF) {
				Input.inputOff(Context.SERVICE.name());
			} else {
				Input.inputOn(Context.SERVICE.name());
			}
		}

		final State usb = hostState.getUsb();
		if (changed(usb, current.getUsb())) {
			changes.setUsb(usb);
			log.info("USB " + usb.getState());
			if (usb.getState() == Switch.OFF) {
				USB.usbOff();
			} else {
				USB.usbOn();
			}
		}

		final State printer = hostState.getPrinter();
		if (changed(printer, current.getPrinter())) {
			changes.setPrinter(printer);
			log.info("Printer " + printer.getState());
			if (printer.getState() == Switch.OFF) {
				Printer.disablePrinters();
			} else {
				Printer.enablePrinters();
			}
		}

		// No natives: these are recorded and shown only.
		if (changed(hostState.getInternet(), current.getInternet())) {
			changes.setInternet(hostState.getInternet());
		}
		if (changed(hostState.getIntranet(), current.getIntranet())) {
			changes.setIntranet(hostState.getIntranet());
		}
		if (changed(hostState.getWebfilter(), current.getWebfilter())) {
			changes.setWebfilter(hostState.getWebfilter());
		}
		if (changed(hostState.getSwap(), current.getSwap())) {
			changes.setSwap(hostState.getSwap());
		}
		final State pam = hostState.getPAM();
		if (changed(pam, current.getPAM())) {
			changes.setPAM(pam);
			log.info("PAM " + pam.getState());
			processPam(pam.getState());
		}

		final Monitor monitor = hostState.getMonitor();
		if (monitor != null && !monitor.equals(current.getMonitor())) {
			changes.setMonitor(monitor);
			log.info("Monitor " + monitor.getHost() + ":" + monitorPort(monitor));
			// There is nothing to disconnect a screen, so a monitor without host is only recorded.
			if (monitor.getHost() != null) {
				ConcurrentUtils.invokeLaterOnAllUserContexts(new VncCallable(monitor.getHost(), monitorPort(monitor)));
			}
		}

		final Beam beam = hostState.getBeam();
		if (changed(beam, current.getBeam())) {
			changes.setBeam(beam);
			processBeam(beam);
		}

		if (hostState.getPower() != null) {
			changes.setPower(hostState.getPower());
			ConcurrentUtils.invokeLater(new PowerStateProcessor(hostState.getPower()));
		}

		record(current, examState);
		ConcurrentUtils.invokeLaterOnAllUserContexts(new HostStateRunnable(current));

		if (showMessage) {
			ConcurrentUtils.invokeLaterOnAllUserContexts(new MessageRunnable(MessageService.createMessage(changes)));
		}
	}

	/**
	 * ON applies the white and black list of this host's PAM group and enables PAM; lists that
	 * cannot be read leave PAM in its error state, switched off. OFF disables PAM.
	 */
	private static void processPam(Switch _state) {
		final ProgramAccessManager pam = ServiceContextImpl.getInstance().getPAM();
		if (_state == Switch.OFF) {
			pam.stop();
			return;
		}
		try {
			pam.setWhitelist(ControlServiceClient.getInstance().findWhitelist());
			pam.setBlacklist(ControlServiceClient.getInstance().findBlacklist());
			pam.applyWhitelist();
			pam.applyBlacklist();
			pam.errorResolved();
			pam.start();
		} catch (final Exception _e) {
			log.error("", _e);
			pam.errorShutdown();
		}
	}

	private void processBeam(Beam _beam) {
		log.info(String.format("Beam %s %s (%s) %s:%d", _beam.getAction(), _beam.getBeamerHost(),
				_beam.getBeamerIp(), _beam.getBeamerMcastIp(), _beam.getBeamerPort()));
		switch (_beam.getAction()) {
			case START: {
				BeamClientService.startBeamClient(_beam);
				break;
			}
			case STOP: {
				BeamClientService.stopBeamClient();
				break;
			}
			case START_SERVER: {
				final Proxy proxy = new Proxy();
				proxy.setMcGroup(_beam.getBeamerMcastIp());
				// Without a beamer port the proxy keeps its default UDP port.
				if (_beam.getBeamerPort() > 0) {
					proxy.setUdpPort(_beam.getBeamerPort());
				}
				DemoProxyService.startProxy(proxy);
				break;
			}
			case STOP_SERVER: {
				DemoProxyService.killProxy();
				break;
			}
		}
	}

	/**
	 * Records every set part in the service context's host state. The screen goes before input,
	 * because setting the screen also sets input.
	 */
	private void record(HostState _current, State _examState) {
		if (hostState.getExam() != null) {
			_current.setExam(hostState.getExam());
		}
		if (_examState != null) {
			_current.setExamState(_examState);
		}
		if (hostState.getScreen() != null) {
			_current.setScreen(hostState.getScreen());
		}
		if (hostState.getInput() != null) {
			_current.setInput(hostState.getInput());
		}
		if (hostState.getUsb() != null) {
			_current.setUsb(hostState.getUsb());
		}
		if (hostState.getPrinter() != null) {
			_current.setPrinter(hostState.getPrinter());
		}
		if (hostState.getInternet() != null) {
			_current.setInternet(hostState.getInternet());
		}
		if (hostState.getIntranet() != null) {
			_current.setIntranet(hostState.getIntranet());
		}
		if (hostState.getWebfilter() != null) {
			_current.setWebfilter(hostState.getWebfilter());
		}
		if (hostState.getSwap() != null) {
			_current.setSwap(hostState.getSwap());
		}
		if (hostState.getPAM() != null) {
			_current.setPAM(hostState.getPAM());
		}
		if (hostState.getMonitor() != null) {
			_current.setMonitor(hostState.getMonitor());
		}
		if (hostState.getBeam() != null) {
			_current.setBeam(hostState.getBeam());
		}
		if (hostState.getPower() != null) {
			_current.setPower(hostState.getPower());
		}
	}

	/**
	 * The exam switch: with an exam set, ON if it holds a running exam state, else OFF (as the
	 * control service is told); otherwise the given exam state.
	 */
	private static State examState(HostState _hostState) {
		if (_hostState.getExam() == null) {
			return _hostState.getExamState();
		}
		final State state = new State();
		if (_hostState.getExam().getState() instanceof de.norrotor.lda.domain.exam.State) {
			state.setState(Switch.ON);
		} else {
			state.setState(Switch.OFF);
		}
		return state;
	}

	/**
	 * A state with a switch differs from a recorded one that is missing or has another switch.
	 */
	private static boolean changed(State _new, State _old) {
		if (_new == null || _new.getState() == null) {
			return false;
		}
		return _old == null || _new.getState() != _old.getState();
	}

	/**
	 * A beam with an action differs from a recorded one that is missing or differs in any value.
	 */
	private static boolean changed(Beam _new, Beam _old) {
		if (_new == null || _new.getAction() == null) {
			return false;
		}
		return _old == null
				|| _new.getAction() != _old.getAction()
				|| !Objects.equals(_new.getBeamerHost(), _old.getBeamerHost())
				|| !Objects.equals(_new.getBeamerIp(), _old.getBeamerIp())
				|| !Objects.equals(_new.getBeamerMcastIp(), _old.getBeamerMcastIp())
				|| _new.getBeamerPort() != _old.getBeamerPort()
				|| _new.isCancel() != _old.isCancel();
	}

	private static int monitorPort(Monitor _monitor) {
		return _monitor.getPort() > 0 ? _monitor.getPort() : MONITOR_PORT;
	}
}

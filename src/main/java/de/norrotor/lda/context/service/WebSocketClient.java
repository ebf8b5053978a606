/*
 * Keeps this agent's host state in step with the control service over a STOMP WebSocket. start
 * builds the per-host topic names, maps each host-status topic to a fetch method and connects;
 * once connected, the session handler subscribes to four topics and runs a full update. Each frame
 * is decoded on another thread, where a fetch method asks the control service for the current
 * value and fills a fresh HostState only with fields that differ from the service context's state.
 * A changed state goes to HostStateProcessor and to the message accumulator. Transport errors
 * start one backoff reconnect loop, guarded by the reconnecting flag.
 */
package de.norrotor.lda.context.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.norrotor.lda.Settings;
import de.norrotor.lda.concurrent.user.MessageRunnable;
import de.norrotor.lda.context.service.processor.HostStateProcessor;
import de.norrotor.lda.context.user.ui.message.MessageService;
import de.norrotor.lda.domain.Beam;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.domain.Monitor;
import de.norrotor.lda.domain.PowerState;
import de.norrotor.lda.domain.State;
import de.norrotor.lda.domain.controlservice.ControlStatus;
import de.norrotor.lda.domain.controlservice.PersistentEvent;
import de.norrotor.lda.domain.controlservice.temp.TempPowerState;
import de.norrotor.lda.utils.BeanUtils;
import de.norrotor.lda.utils.ConcurrentUtils;
import de.norrotor.lda.utils.ObjectMapperManager;
import de.norrotor.lda.utils.SSLUtils;
import de.norrotor.lda.utils.controlservice.ControlServiceClient;
import de.norrotor.lda.utils.network.ExpBackoffDelay;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.EntityModel;
import org.springframework.messaging.simp.stomp.ConnectionLostException;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

public class WebSocketClient {

    private static final Logger log = LoggerFactory.getLogger(WebSocketClient.class);
    /**
     * Created on the first getInstance call. start must run before any handler callback, because
     * the topics, ctrlClient, hostStateHandler and serviceHostState are only set there.
     */
    private static WebSocketClient instance;

    private WebSocketStompClient stompClient;
    private AgentStompSessionHandler handler;
    /**
     * Set under the outer instance's monitor by the first transport-error task and cleared by its
     * loop once a session connects, so only one reconnect loop runs at a time.
     */
    private volatile boolean reconnecting = false;
    private HostState serviceHostState;
    /**
     * Formatted with the host id; for host id 7 this gives "/topic/hosts/7/hostStatus", and
     * topicBeam becomes "/topic/hosts/7/hostStatus/beam".
     */
    private final static String HOST_STATUS_TEMPLATE = "/topic/hosts/%d/hostStatus";
    private final static String HOST_ACTION_TEMPLATE = "/topic/hosts/%d/action";
    private ControlServiceClient ctrlClient;
    private String hostStatusTopicPrefix;
    private String topicBeam;
    private String topicControlStates;
    private String topicMonitor;
    private String hostActionTopicPrefix;
    private String topicPowerAction;
    /**
     * Non-null only while an accumulation window is open; it holds the merged changes that will
     * become a single user message.
     */
    private volatile HostState messageHostState = null;
    private final Lock messageLock = new ReentrantLock();
    private final Condition messageWaitTime = messageLock.newCondition();
    /**
     * Keyed by full destination; the power action topic is not in this map and is handled
     * separately in asyncHandleFrame.
     */
    private HashMap<String, BiFunction<HostState, PersistentEvent, Boolean>> hostStateHandler;

    private final ObjectMapper om = ObjectMapperManager.getInstance();
    private ServiceContextImpl sCImpl;

    private WebSocketClient() {}

    public static WebSocketClient getInstance() {
        if (instance == null) {
            instance = new WebSocketClient();
        }
        return instance;
    }

    public void start(ServiceContextImpl serviceContext) {
        log.info("WebSocket: Connecting..");

        ctrlClient = ControlServiceClient.getInstance();

        hostStatusTopicPrefix = HOST_STATUS_TEMPLATE.formatted(ctrlClient.getHostId());
        topicBeam = hostStatusTopicPrefix.concat("/beam");
        topicControlStates = hostStatusTopicPrefix.concat("/controlStates");
        topicMonitor = hostStatusTopicPrefix.concat("/monitor");

        hostActionTopicPrefix = HOST_ACTION_TEMPLATE.formatted(ctrlClient.getHostId());
        topicPowerAction = hostActionTopicPrefix.concat("/power");

        // Filled before connect so that frames arriving on the subscribed topics find their fetch
        // methods.
        hostStateHandler = new HashMap<>();
        hostStateHandler.put(topicBeam, this::getBeam);
        hostStateHandler.put(topicControlStates, this::getControlStatus);
        hostStateHandler.put(topicMonitor, this::getMonitor);
        // Reference state against which every fetched value is compared; the fetch methods only
        // read it and write their differences into a separate HostState.
        serviceHostState = serviceContext.getHostState();

        StandardWebSocketClient standardWebSocketClient = new StandardWebSocketClient();
        standardWebSocketClient.setSslContext(SSLUtils.getSslContext());

        //--- Initialize & start StompClient ---//
        var taskScheduler = new ThreadPoolTaskScheduler();
        // The scheduler must be initialized before the STOMP client uses it for its heartbeat
        // tasks.
        taskScheduler.initialize();

        stompClient = new WebSocketStompClient(standardWebSocketClient);
        stompClient.setTaskScheduler(taskScheduler);
        stompClient.start();

        //--- Connect to WebSocket server ---//
        handler = new AgentStompSessionHandler();
        // connect is asynchronous; subscriptions and the first full update happen later, in the
        // handler's afterConnected.
        stompClient.connect(ctrlClient.getCtrlWebsocket(), handler);

        sCImpl = serviceContext;
    }

    /**
     * Merges the partial changes into the accumulating HostState via BeanUtils.copyProperties, so
     * several updates can end up in one message.
     */
    private void accumulateChanges(HostState collection, HostState changes) throws Exception {
        BeanUtils.copyProperties(collection, changes, true);
    }

    /**
     * The first caller opens a window: it creates the accumulator, merges its changes and waits
     * MESSAGE_ACCUMULATION_TIME ms on the condition. The wait releases messageLock, so other
     * callers meanwhile take the else branch and merge into the same accumulator. Nothing in this
     * class signals the condition, so the window ends on timeout, and the first caller's thread
     * stays blocked for that time. After the window, one message built from all the merged changes
     * is posted to every user context.
     */
    private void accumulateChangesAndShowMessage(HostState hostState) {
        messageLock.lock();
        try {
            if (messageHostState == null) {
                messageHostState = new HostState();
                accumulateChanges(messageHostState, hostState);
                try {
                    messageWaitTime.await(Settings.MESSAGE_ACCUMULATION_TIME, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    log.error(e.getMessage(), e);
                    // If the wait is interrupted, the changes gathered so far are dropped and no
                    // message is shown.
                    messageHostState = null;
                    return;
                }
                HostState message = messageHostState;
                // Cleared before the message is posted, so the next change opens a new window.
                messageHostState = null;
                ConcurrentUtils.invokeLaterOnAllUserContexts(new MessageRunnable(MessageService.createMessage(message)));
            } else {
                accumulateChanges(messageHostState, hostState);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            messageLock.unlock();
        }
    }

    /**
     * The event is not used. A null current beam in serviceHostState always counts as a change; an
     * equal one returns false and leaves hostState untouched.
     */
    private boolean getBeam(HostState hostState, @Nullable PersistentEvent event) {
        Beam beam = ctrlClient.findBeam();
        Beam hostProperty = serviceHostState.getBeam();
        if (hostProperty != null && hostProperty.equals(beam)) {
            return false;
        }
        hostState.setBeam(beam);
        return true;
    }

    private boolean getControlStatus(HostState hostState, PersistentEvent event) {
        ControlStatus controlStatus = ctrlClient.findControlStatusByID(event.getOid());
        return getControlStatusHelper(hostState, controlStatus);
    }

    /**
     * Uses |= rather than || so that every status is checked and written, even after one has
     * already reported a change.
     */
    private boolean getAllControlStates(HostState hostState) {
        Collection<EntityModel<ControlStatus>> controlStates = ctrlClient.findAllControlStates();

        boolean result = false;
        for (EntityModel<ControlStatus> controlStatus : controlStates) {
            result |= getControlStatusHelper(hostState, controlStatus.getContent());
        }

        return result;
    }

    @SuppressWarnings("Duplicates")
    public boolean getControlStatusHelper(HostState hostState, ControlStatus controlStatus) {
        ControlStatus.Type statusType = controlStatus.getType();
        log.info("UPDATE " + statusType + " " + controlStatus.getStatus());

        State state = new State();
        state.setState(controlStatus.getStatus());

        switch (statusType) {
            case INPUT -> {
                State hostProperty = serviceHostState.getInput();
                if (hostProperty != null && hostProperty.equals(state)) {
                    break;
                }
                hostState.setInput(state);
                return true;
            }
            case EXAM -> {
                State hostProperty = serviceHostState.getExamState();
                if (hostProperty != null && hostProperty.equals(state)) {
                    break;
                }
                hostState.setExamState(state);
                return true;
            }
            case INTRANET -> {
                State hostProperty = serviceHostState.getIntranet();
                if (hostProperty != null && hostProperty.equals(state)) {
                    break;
                }
                hostState.setIntranet(state);
                return true;
            }
            case PROGRAM_ACCESS_MANAGER -> {
                State hostProperty = serviceHostState.getPAM();
                if (hostProperty != null && hostProperty.equals(state)) {
                    break;
                }
                hostState.setPAM(state);
                return true;
            }
            case SCREEN -> {
                State hostProperty = serviceHostState.getScreen();
                if (hostProperty != null && hostProperty.equals(state)) {
                    break;
                }
                hostState.setScreen(state);
                return true;
            }
            case INTERNET -> {
                State hostProperty = serviceHostState.getInternet();
                if (hostProperty != null && hostProperty.equals(state)) {
                    break;
                }
                hostState.setInternet(state);
                return true;
            }
            case PRINTER -> {
                State hostProperty = serviceHostState.getPrinter();
                if (hostProperty != null && hostProperty.equals(state)) {
                    break;
                }
                hostState.setPrinter(state);
                return true;
            }
            case WEBFILTER -> {
                State hostProperty = serviceHostState.getWebfilter();
                if (hostProperty != null && hostProperty.equals(state)) {
                    break;
                }
                hostState.setWebfilter(state);
                return true;
            }
            case SWAP -> {
                State hostProperty = serviceHostState.getSwap();
                if (hostProperty != null && hostProperty.equals(state)) {
                    break;
                }
                hostState.setSwap(state);
                return true;
            }
            case USB -> {
                State hostProperty = serviceHostState.getUsb();
                if (hostProperty != null && hostProperty.equals(state)) {
                    break;
                }
                hostState.setUsb(state);
                return true;
            }
            // Deployment updates are not applied to the host state
            case DEPLOYMENT -> {
            }
            default -> {
                log.warn("Websocket received unknown ControlStatus update of type : " + statusType + " " + controlStatus.getStatus().toString() + " ");
            }
        }
        return false;
    }

    /**
     * Same pattern as getBeam: the monitor is fetched, compared with the service state and set
     * only when it differs or the current value is null.
     */
    private boolean getMonitor(HostState hostState, @Nullable PersistentEvent event) {
        log.info("UPDATE MONITOR");
        Monitor monitor = ctrlClient.findMonitor();
        Monitor hostProperty = serviceHostState.getMonitor();
        if (hostProperty != null && hostProperty.equals(monitor)) {
            return false;
        }
        hostState.setMonitor(monitor);
        return true;
    }

    /**
     * After a differing power state is recorded, a non-null one is deleted from the control
     * service; an equal one is neither recorded nor deleted.
     */
    private boolean getPowerState(HostState hostState, @Nullable PersistentEvent event) {
        log.info("UPDATE POWERSTATE");
        PowerState powerState = ctrlClient.findPowerState();
        PowerState hostProperty = serviceHostState.getPower();
        if (hostProperty != null && hostProperty.equals(powerState)) {
            return false;
        }
        hostState.setPower(powerState);

        if (powerState != null) {
            log.info("REMOVE POWERSTATE");
            ctrlClient.deletePowerState();
        }

        return true;
    }

    /**
     * Inner class, so it reads the outer topics and fetch methods directly. One instance serves
     * both the session and all subscriptions, so the frames of every topic arrive in handleFrame.
     */
    private class AgentStompSessionHandler implements StompSessionHandler {

        @Override
        public void afterConnected(@NotNull StompSession session, @NotNull StompHeaders connectedHeaders) {
            log.info("WebSocket: New Session: " + session.getSessionId());

            log.info("Subscribing to " + topicBeam);
            // Passing this as the frame handler routes every subscribed topic through
            // getPayloadType and handleFrame.
            session.subscribe(topicBeam, this);
            log.info("Subscribing to " + topicControlStates);
            session.subscribe(topicControlStates, this);
            log.info("Subscribing to " + topicMonitor);
            session.subscribe(topicMonitor, this);
            log.info("Subscribing to " + topicPowerAction);
            session.subscribe(topicPowerAction, this);

            try {
                // Runs after subscribing, so changes made while disconnected are fetched; any
                // exception is only logged, and the session stays up.
                fullUpdate();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        @Override
        public void handleException(@NotNull StompSession session, StompCommand command, @NotNull StompHeaders headers,
                                    @NotNull byte[] payload, @NotNull Throwable exception) {
            log.error(exception.getMessage(), exception);
        }

        /**
         * Called when the websocket transport fails; reconnects asynchronously with an exponential backoff
         * until a connected session is obtained.
         * @param session WebSocketSession
         * @param exception Throwable
         */
        @Override
        @SuppressWarnings("Duplicates")
        public void handleTransportError(@NotNull StompSession session, @NotNull Throwable exception) {
            // Runs the reconnect on another thread so the transport callback returns at once.
            ConcurrentUtils.invokeLater(() -> {
                log.error(exception.getMessage(), exception);

                // Check-and-set under the monitor: a transport error raised while a loop is
                // already running returns without starting a second one.
                synchronized (WebSocketClient.this) {
                    if (reconnecting) {
                        return;
                    }
                    reconnecting = true;
                }

                ExpBackoffDelay delay = ExpBackoffDelay.createSlower();
                while (reconnecting) {
                    log.info("WebSocket reconnecting...");
                    try {
                        // Restarts the client if it was stopped before trying to connect again.
                        if (!stompClient.isRunning()) {
                            stompClient.start();
                        }
                        // get blocks until the connect completes or fails; a failure surfaces as
                        // an ExecutionException, which is ignored and retried after the delay. A
                        // successful connect runs afterConnected again, which resubscribes and
                        // repeats the full update.
                        StompSession stompSession = stompClient.connect(ctrlClient.getCtrlWebsocket(), this).get();
                        if (stompSession.isConnected()) {
                            reconnecting = false;
                            return;
                        }
                    } catch (ExecutionException | ConnectionLostException | IllegalStateException ignore) {
                        // ignore | Stompclient is not ready
                    } catch (Exception e) {
                        log.error(e.getMessage(), e);
                    }

                    // The wait between attempts comes from the backoff delay created above, one
                    // instance per reconnect loop.
                    delay.sleep();
                }
            });
        }

        @Override
        public @NotNull Type getPayloadType(@NotNull StompHeaders headers) {
            // Asks for raw bytes, so handleFrame gets a byte[] that it decodes as UTF-8 itself.
            return byte[].class;
        }

        /**
         * Hands the payload over to another thread for deserialization and handling.
         */
        @Override
        public void handleFrame(@NotNull StompHeaders headers, Object payload) {
            if (payload == null) {
                log.warn("WebSocket: Received empty payload!");
                return;
            }
            String msg = new String((byte[]) payload, StandardCharsets.UTF_8);
            // Only the decoding happens on the STOMP thread; JSON parsing and the blocking
            // control-service fetches run through invokeLater.
            ConcurrentUtils.invokeLater(() -> asyncHandleFrame(headers, msg));
        }

        /**
         * Routes by destination. A host-status frame is read as a PersistentEvent; REMOVED events
         * are skipped, and the rest go to the mapped fetch method. For example,
         * "/topic/hosts/7/hostStatus/monitor" matches the prefix and maps to getMonitor. A
         * power-action frame carries the power state itself and is applied without comparing it to
         * serviceHostState.
         */
        public void asyncHandleFrame(@NotNull StompHeaders headers, @NotNull String msg) {
            try {

                if (headers.getDestination() == null) {
                    return;
                } else if (headers.getDestination().startsWith(hostStatusTopicPrefix)) {

                    PersistentEvent persistentEvent = om.readValue(msg, PersistentEvent.class);
                    if (PersistentEvent.Type.REMOVED.equals(persistentEvent.getType())) {
                        // Removal events are ignored
                        return;
                    }

                    HostState hostState = new HostState();
                    boolean updateHostState = false;

                    var func = hostStateHandler.get(headers.getDestination());
                    if (func == null) {
                        log.error("Unkown subscription topic " + headers.getDestination());
                    } else {
                        updateHostState = func.apply(hostState, persistentEvent);
                    }

                    if (updateHostState) {
                        // The processor is queued before accumulateChangesAndShowMessage, which
                        // can block this thread for the whole accumulation window.
                        ConcurrentUtils.invokeLater(new HostStateProcessor(hostState, false));
                        accumulateChangesAndShowMessage(hostState);
                    }

                }
                // Checked even after the host-status branch; the action topics use a different
                // prefix, so a frame matches at most one branch.
                if (headers.getDestination().equals(topicPowerAction)) {
                    log.info("WebSocket: New PowerAction: " + msg);
                    TempPowerState powerState = om.readValue(msg, TempPowerState.class);

                    HostState hostState = new HostState();
                    hostState.setPower(powerState.toPowerState());
                    ConcurrentUtils.invokeLater(new HostStateProcessor(hostState, false));

                    accumulateChangesAndShowMessage(hostState);
                }

            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        /**
         * Collects beam, all control states and monitor into one HostState. The non-short-circuit
         * |= makes all three fetches run. Only the processor is invoked here, so no user message
         * is shown.
         */
        private void fullUpdate() {
            HostState hostState = new HostState();
            boolean updateHostState = false;

            updateHostState |= getBeam(hostState, null);
            updateHostState |= getAllControlStates(hostState);
            updateHostState |= getMonitor(hostState, null);

            if (updateHostState) {
                ConcurrentUtils.invokeLater(new HostStateProcessor(hostState, false));
            }
        }
    }
}

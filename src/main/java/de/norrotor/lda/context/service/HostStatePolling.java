/*
 * Polls the server for host state forever on a daemon thread. Each round sends a STATE? request,
 * then waits up to FULL_UPDATE (60 000 ms) or until Connection signals a completed connect, and
 * starts the next round. How the reply is used depends on Settings.REDIRECT_LDSERVER. Any error in
 * a round is logged and the loop continues.
 */
package de.norrotor.lda.context.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.norrotor.lda.Settings;
import de.norrotor.lda.context.service.in.Reply;
import de.norrotor.lda.context.service.out.Out;
import de.norrotor.lda.context.service.processor.HostStateProcessor;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.domain.State;
import de.norrotor.lda.domain.Switch;
import de.norrotor.lda.utils.ConcurrentUtils;
import de.norrotor.lda.utils.ObjectMapperManager;
import de.norrotor.lda.utils.controlservice.ControlServiceClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class HostStatePolling implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(HostStatePolling.class);

    /** Polling timeout for full state update and connectivity check. */
    private static final int FULL_UPDATE = 60 * 1000;

    private final Communicator communicator;
    private final ObjectMapper omapper;

    HostStatePolling(Communicator _communicator) {
        communicator = _communicator;
        omapper = ObjectMapperManager.getInstance();
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Ask for status, this will also involve a connectivity check.

                Out out = Out.request(Command.COMMAND_STATE_Q);

                ReplyHandler replyHandler = new ReplyAdapter() {
                    @Override
                    public void handle(final Reply _reply) throws IOException {
                        // In redirect mode the state is forwarded to the control service and only
                        // its exam part goes to HostStateProcessor. Otherwise the whole state goes
                        // to HostStateProcessor.
                        if (Settings.REDIRECT_LDSERVER) {
                            // ==> Redirect HostState retrieved by STATE?-commando from ldserver to
                            // control service via ControlServiceClient here (forward)
                            log.info(_reply.getData().toString());

                            HostState hostState = getOmapper().treeToValue(_reply.getData(), HostState.class);
                            // && binds tighter than ||, so input is forced OFF when the screen
                            // state is OFF, or when a monitor host is set whatever the screen.
                            if (hostState.getScreen() != null && hostState.getScreen().getState() != null
                                    && hostState.getScreen().getState() == Switch.OFF
                                    || hostState.getMonitor() != null && hostState.getMonitor().getHost() != null) {
                                // ==> set input to off
                                final State input = new State();
                                input.setState(Switch.OFF);
                                hostState.setInput(input);
                            }
                            // redirect HostState to control service
                            ControlServiceClient.getInstance().redirectHostStateToControlService(hostState);

                            // ==> Store only exam info for exam mode
                            if (hostState.getExam() != null) {
                                // A fresh HostState carrying only the exam field, so only exam
                                // data, not the rest of the polled state, is passed to
                                // HostStateProcessor.
                                final HostState examHostState = new HostState();
                                examHostState.setExam(hostState.getExam());
                                // ==> Process the exam state via HostStateProcessor
                                ConcurrentUtils.invokeLater(new HostStateProcessor(examHostState, false));
                            }

                        } else {
                            // ==> Store HostState retrieved by STATE?-commando from ldserver
                            // (original)
                            ConcurrentUtils.invokeLater(new HostStateProcessor(getOmapper().treeToValue(_reply.getData(), HostState.class), false));
                        }
                    }
                };

                // The request goes out before the wait, so a poll is sent right away at start and
                // after every wake-up.
                RequestReplyService.request(out, replyHandler);

                // Wait for changes.

                ReentrantLock lock = getCommunicator().getConnection().getLock();
                Condition condition = getCommunicator().getConnection().getCondition();
                // await needs the lock that Connection.connect holds when it signals. While
                // connect is still retrying it holds that lock, so this call blocks until connect
                // returns. The await result is ignored, so a signal, a timeout or a spurious
                // wake-up all lead to a new poll.
                lock.lock();
                try {
                    // Returns when the connection signals a successful connect or the timeout expires.
                    condition.await(FULL_UPDATE, TimeUnit.MILLISECONDS);
                } finally {
                    lock.unlock();
                }
            } catch (final Throwable _t) {
                // Catching Throwable keeps the polling thread alive after any failure.
                log.error("", _t);
            }
        }
    }

    public Communicator getCommunicator() {
        return communicator;
    }

    public ObjectMapper getOmapper() {
        return omapper;
    }
}

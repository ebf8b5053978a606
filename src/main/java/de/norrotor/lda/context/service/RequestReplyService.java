package de.norrotor.lda.context.service;

import de.norrotor.lda.Settings;
import de.norrotor.lda.context.service.in.In;
import de.norrotor.lda.context.service.in.Reply;
import de.norrotor.lda.context.service.out.Out;
import de.norrotor.lda.utils.ConcurrentUtils;
import de.norrotor.lda.utils.Localization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handling of request-reply messages.
 * <p>
 * When a request message is send, it is stored in a list to check for its reply or its expiration.
 *
 * @see Communicator#send(Out)
 * @see ReplyHandler#expire(Out)
 */
public class RequestReplyService {

    private static final Logger log = LoggerFactory.getLogger(RequestReplyService.class);

    /**
     * Created lazily. The constructor schedules the expire task, so the first getInstance() starts
     * the timer.
     */
    private static RequestReplyService instance;

    /**
     * Gets the singleton instance.
     *
     * @return instance
     */
    public static synchronized RequestReplyService getInstance() {

        if (RequestReplyService.instance == null) {
            RequestReplyService.instance = new RequestReplyService();
        }

        return RequestReplyService.instance;
    }


    /**
     * Handles the reply for a request message.
     *
     * @param _in message containing the reply
     * @throws IOException when there is an IO problem
     * @see RequestReplyService#handleReply(In)
     */
    public static void reply(final In _in) throws IOException {
        RequestReplyService.getInstance().handleReply(_in);
    }


    /**
     * Handles a request.
     *
     * @param _out     request message
     * @param _handler handler
     * @see RequestReplyService#handleRequest(Out, ReplyHandler)
     */
    public static void request(final Out _out, final ReplyHandler _handler) {
        RequestReplyService.getInstance().handleRequest(_out, _handler);
    }


    /** Data access lock. */
    private final Lock lock;

    /** Currently running requests. */
    private Map<String, Request> runningRequests;


    private RequestReplyService() {
        super();

        this.lock = new ReentrantLock();

        this.scheduleExpireTask();
    }


    /**
     * @return data access lock
     */
    Lock getLock() {
        return this.lock;
    }


    /**
     * @return currently running requests
     */
    public Map<String, Request> getRunningRequests() {

        this.lock.lock();
        try {
            // The returned map is not itself thread-safe. Callers must hold getLock() while
            // reading or changing it.
            if (this.runningRequests == null) {
                this.runningRequests = new HashMap<String, Request>();
            }

        } finally {
            this.lock.unlock();
        }

        return this.runningRequests;
    }


    /**
     * Handles the reply for a request message.
     *
     * @param _in message containing the reply
     * @throws IOException when there is an IO problem
     * @see RequestReplyService#reply(In)
     */
    public void handleReply(final In _in) throws IOException {
        Request request = null;

        this.lock.lock();
        try {
            // Removal under the lock ensures a reply and the expire task never both handle one
            // request. The handler runs outside the lock.
            if (this.getRunningRequests().containsKey(_in.getId())) {
                request = this.getRunningRequests().remove(_in.getId());
            }

        } finally {
            this.lock.unlock();
        }

        if (request == null) {
            // Also thrown for a reply arriving after its request expired.
            throw new IOException(Localization.getLocalizedString("logging_unknown_reply",
                                                                  _in.getId(),
                                                                  ((Reply) _in.getData()).getData()));
        } else {
            final String command = request.getOut().getCommand();
            // Milliseconds between the reply's time and the request's time, both taken from the
            // messages.
            final long duration = _in.getTime() - request.getOut().getTime();

            log.info(Localization.getLocalizedString("logging_request_duration", command, duration));

            request.getHandler().handle((Reply) _in.getData());
        }
    }


    /**
     * Handles a request.
     *
     * @param _out     request message
     * @param _handler handler
     * @see RequestReplyService#request(Out, ReplyHandler)
     */
    public void handleRequest(final Out _out, final ReplyHandler _handler) {

        this.lock.lock();
        try {
            // Registered before sending, so a fast reply always finds its request.
            this.getRunningRequests().put(_out.getId(), new Request(_out, _handler));

        } finally {
            this.lock.unlock();
        }

        Communicator.getInstance().send(_out);
    }

    private void scheduleExpireTask() {
        final long interval = Settings.REQUEST_EXPIRE_INTERVAL;

        final Runnable task = new ExpireTask();

        // First check after one interval, then every interval.
        ConcurrentUtils.schedule(task, interval, interval);
    }


    /**
     * Handles the expiration of requests.
     * <p>
     * The runnable checks each {@link Settings#REQUEST_EXPIRE_INTERVAL} if there are requests that did not receive a
     * reply for that period.
     */
    private class ExpireTask implements Runnable {

        @Override
        public void run() {
            final Lock llock = RequestReplyService.this.getLock();

            llock.lock();
            try {
                final Iterator<Map.Entry<String, Request>> it =
                        RequestReplyService.this.getRunningRequests().entrySet().iterator();
                while (it.hasNext()) {
                    final Map.Entry<String, Request> entry = it.next();

                    // Checked only once per interval, so a request can live almost twice the
                    // interval. With a 60000 ms interval, a request sent 1 ms after a check
                    // expires about 120 s later.
                    if (entry.getValue().getOut().getTime() + Settings.REQUEST_EXPIRE_INTERVAL <
                            System.currentTimeMillis()) {
                        // Removed through the iterator, which is the only safe way during
                        // iteration.
                        it.remove();

                        final String command = entry.getValue().getOut().getCommand();
                        log.warn(Localization.getLocalizedString("logging_request_expired", command));

                        // Runs while the service lock is held, so requests and replies on other
                        // threads wait until the handler returns.
                        entry.getValue().getHandler().expire(entry.getValue().getOut());
                    }
                }

            } finally {
                llock.unlock();
            }
        }
    }


    /**
     * Running request data.
     */
    private static class Request {

        /** Handler. */
        private final ReplyHandler handler;

        /** Request message. */
        private final Out out;

        Request(final Out _out, final ReplyHandler _handler) {
            this.out = _out;
            this.handler = _handler;
        }

        ReplyHandler getHandler() {
            return this.handler;
        }

        Out getOut() {
            return this.out;
        }
    }
}

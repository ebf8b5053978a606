/*
 * Routes incoming beam frames to a single BeamView at a time. start replaces any current view with
 * a new one, opened asynchronously on the default display. stop closes the view synchronously
 * after resetting the counters, the last frame id and the queue. update rejects null frames and
 * ids below the last accepted one, then puts the bytes into a bounded queue. A daemon thread,
 * started together with the lazily created singleton, takes frames from that queue and passes each
 * to the current view's update on the display thread.
 */
package de.norrotor.lda.context.user.ui.beam;

import de.norrotor.lda.context.user.UserContextImpl;
import de.norrotor.lda.context.user.ui.Settings;
import de.norrotor.lda.domain.Beam;
import de.norrotor.lda.utils.Localization;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BeamViewService implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(BeamViewService.class);

    public static BeamViewService getInstance() {
        return LazyHolder.INSTANCE;
    }

    public static void start(Beam _beam) {
        getInstance().doStart(_beam);
    }

    public static void stop() {
        getInstance().doStop();
    }

    public static void update(long _id, byte[] _content) {
        getInstance().doUpdate(_id, _content);
    }
    private int fails = 0;
    /**
     * Long.MIN_VALUE means no frame has been accepted yet, so the first id always passes the age
     * check.
     */
    private long last = Long.MIN_VALUE;

    private final ReentrantLock lock = new ReentrantLock();
    /**
     * offer never blocks on this bounded queue, so a full queue is handled by clearing it rather
     * than waiting.
     */
    private final ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(
            Settings.BEAM_UPDATE_QUEUE_SIZE);
    private int runs = 0;

    private BeamView view;

    private BeamViewService() {
        // nothing to do...
    }

    /**
     * Calls doStop while already holding the lock; the reentrant lock allows this. As a result
     * every start first discards the previous view, its counters and any queued frames.
     */
    private void doStart(Beam _beam) {
        lock.lock();
        try {
            doStop();
            final String host = _beam.getBeamerHost();
            final int port = _beam.getBeamerPort();
            log.info(Localization.getLocalizedString("logging_demo_ui_start", host, port));
            log.info("Runs: " + getRuns());
            log.info("Fails: " + getFails());
            log.info("Last: " + getLast());

            // The view is recorded right away, while opening is only queued on the display thread
            // through asyncExec.
            final BeamView view = new BeamView(_beam);
            setView(view); // merken

            UserContextImpl.getDefaultDisplay().asyncExec(new Runnable() {

                public void run() {
                    view.open();
                }
            });
        } finally {
            lock.unlock();
        }
    }

    private void doStop() {
        lock.lock();
        try {
            final BeamView view = getView();
            if (view == null) {
                return;
            }
            final String host = view.getBeam().getBeamerHost();
            final int port = view.getBeam().getBeamerPort();
            log.info(Localization.getLocalizedString("logging_demo_ui_stop", host, port));
            // reset clears the view reference before closing, so the consumer thread stops routing
            // frames to it. close runs through syncExec, which waits for the display thread while
            // this lock is held.
            reset();
            UserContextImpl.getDefaultDisplay().syncExec(new Runnable() {

                public void run() {
                    view.close();
                }
            });
        } finally {
            lock.unlock();
        }
    }

    private void doUpdate(long _id, byte[] _content) {
        lock.lock();
        try {
            incRuns();
            if (_content == null) {
                log.error("Bild ist leer."); //$NON-NLS-1$
                incFails();
                logUpdates();
                return;
            } else if (_id < getLast()) {
                log.error("Bild '" + _id //$NON-NLS-1$
                        + "' ist zu alt (letzes Bild '" + getLast() + "')."); //$NON-NLS-1$ //$NON-NLS-2$
                incFails();
                logUpdates();
                return;
            }

            // Bild zwischenspeichern...
            if (getQueue().offer(_content)) {
                setLast(_id);
            } else {
                log.error("Queue ist voll. Versuche diese zu leeren und das Bild '" + _id //$NON-NLS-1$
                        + "' erneut hinzuzuf\u00fcgen..."); //$NON-NLS-1$
                // When the queue is full, the whole backlog is discarded and counted as
                // BEAM_UPDATE_QUEUE_SIZE fails, and the frame is offered again. last only moves
                // when a frame is actually queued.
                incFails(Settings.BEAM_UPDATE_QUEUE_SIZE);
                getQueue().clear();
                if (getQueue().offer(_content)) {
                    setLast(_id);
                } else {
                    log.error("Bild '" + _id + "' kann nicht zu der Queue hinzugef\u00fcgt werden."); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            logUpdates();
        } finally {
            lock.unlock();
        }
    }

    public int getFails() {
        return fails;
    }

    public long getLast() {
        return last;
    }

    public ArrayBlockingQueue<byte[]> getQueue() {
        return queue;
    }

    public int getRuns() {
        return runs;
    }

    public BeamView getView() {
        return view;
    }

    private void incFails() {
        fails++;
    }

    private void incFails(int _count) {
        fails += _count;
    }

    private void incRuns() {
        runs++;
    }

    private void logUpdates() {
        final int f = getFails();
        final int t = getRuns();
        final double r = (t == 0) ? 0 : f / (double) t * 100;
        log.info(Localization.getLocalizedString("logging_beam_view_service_update", t, f, r)); //$NON-NLS-1$
    }

    void reset() {
        setFails(0);
        setLast(Long.MIN_VALUE);
        getQueue().clear();
        setRuns(0);
        setView(null);
    }

    /**
     * Consumer loop of the daemon thread. take blocks until a frame arrives, and syncExec waits
     * until the view has handled it before the next one is taken. An interruption is logged and
     * the loop goes on.
     */
    public void run() {
        while (true) {
            try {
                final byte[] content = getQueue().take();
                if (content == null) {
                    log.error("Bild ist leer."); //$NON-NLS-1$
                    continue;
                }
                final BeamView current = getView();
                if (current == null) {
                    log.error("Keine BeamView vorhanden."); //$NON-NLS-1$
                    // The image is dropped; the thread goes on for later views.
                    continue;
                }
                UserContextImpl.getDefaultDisplay().syncExec(new Runnable() {

                    public void run() {
                        current.update(content);
                    }
                });
            } catch (InterruptedException _ie) {
                log.error("", _ie);
            }
        }
    }

    public void setFails(int _fails) {
        fails = _fails;
    }

    public void setLast(long _last) {
        last = _last;
    }

    public void setRuns(int _runs) {
        runs = _runs;
    }

    public void setView(BeamView _view) {
        view = _view;
    }

    private static class LazyHolder {

        /**
         * Initialized on the first getInstance call, which creates the singleton and starts its
         * consumer thread. The thread is a daemon, so it does not keep the JVM running.
         */
        private static final BeamViewService INSTANCE;

        static {
            INSTANCE = new BeamViewService();
            // starte Dienst...
            final Thread thread = new Thread(INSTANCE);
            thread.setDaemon(true);
            thread.setName(BeamViewService.class.getSimpleName());
            thread.start();
        }
    }
}

/*
 * Runs an endless loop that moves raw strings from the connection into the communicator's raw
 * input queue. On each pass it waits on the connection's condition while the connection is shut
 * down, reads one string, then offers it under the communicator's lock and wakes waiting
 * consumers. An IOException triggers a reconnect and other errors are only logged, so the loop
 * never ends.
 */
package de.norrotor.lda.context.service;

import java.io.IOException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receiving raw data.
 */
class Reader implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(Reader.class);

    /** Communicator. */
    private final Communicator communicator;

    /**
     * Creates a new instance.
     *
     * @param _communicator Communicator
     */
    Reader(final Communicator _communicator) {
        this.communicator = _communicator;
    }

    /**
     * @return Communicator
     */
    Communicator getCommunicator() {
        return this.communicator;
    }

    @Override
    public void run() {

        while (true) {
            try {
                ReentrantLock lock = null;
                Condition condition = null;
                String data = null;

                lock = this.getCommunicator().getConnection().getLock();
                condition = this.getCommunicator().getConnection().getCondition();

                lock.lock();
                try {
                    if (this.getCommunicator().getConnection().isShutdown()) {
                        // wait for the connection, then check again
                        condition.await();
                        continue;
                    }

                } finally {
                    lock.unlock();
                }

                // The read runs without the connection lock, so a blocking read does not stall
                // code that needs that lock.
                data = this.getCommunicator().getConnection().read();

                lock = this.getCommunicator().getConLock();
                condition = this.getCommunicator().getConCon();

                lock.lock();
                try {
                    this.getCommunicator().getRawIn().offer(data);
                    condition.signalAll();

                } finally {
                    lock.unlock();
                }

            } catch (final IOException _ioe) {
                log.error("", _ioe);
                // After reconnecting, the next pass checks the shutdown state again before
                // reading.
                this.getCommunicator().getConnection().reconnect();

            } catch (final Throwable _t) {
                log.error("", _t);
            }
        }
    }
}

/*
 * Sender loop: it takes Out objects from the Communicator's outbound queue and writes them to its
 * connection. It waits twice, first on proCon until the queue has an item, then on the
 * connection's condition while the connection reports shutdown. An interrupt during either wait
 * ends the thread; other throwables are logged and the loop continues.
 */
package de.norrotor.lda.context.service;

import de.norrotor.lda.context.service.out.Out;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Writer implements Runnable {

    private final static Logger log = LoggerFactory.getLogger(Writer.class);

    private final Communicator communicator;

    Writer(Communicator _communicator) {
        communicator = _communicator;
    }

    /**
     * Mirrors the Worker's poll, with proLock and proCon: it re-checks the queue after each
     * wake-up and returns only an item polled under the lock.
     */
    private Out doPoll() throws InterruptedException {
        Out data;

        while (true) {
            data = null;

            getCommunicator().getProLock().lock();
            try {
                if (getCommunicator().getRawOut().isEmpty()) {
                    getCommunicator().getProCon().await();
                } else {
                    data = getCommunicator().getRawOut().poll();
                    break;
                }
            } finally {
                getCommunicator().getProLock().unlock();
            }
        }

        return data;
    }

    /**
     * The item has already left the queue, so it is held here while the connection is shut down.
     * Lock, condition and connection are fetched anew on each pass.
     */
    private void doWrite(Out _data) throws InterruptedException {
        while (true) {
            final ReentrantLock lock = getCommunicator().getConnection().getLock();
            final Condition condition = getCommunicator().getConnection().getCondition();

            lock.lock();
            try {
                if (getCommunicator().getConnection().isShutdown()) {
                    condition.await();
                } else {
                    break;
                }
            } finally {
                lock.unlock();
            }
        }

        // The write happens after the lock is released and uses whatever connection getConnection
        // returns at that moment.
        getCommunicator().getConnection().write(_data);
    }

    Communicator getCommunicator() {
        return communicator;
    }

    @Override
    public void run() {
        while(true) {
            try {
                doWrite(doPoll());
            } catch (InterruptedException _ie) {
                return;
            } catch (Throwable _t) {
                log.error("", _t);
            }
        }
    }
}

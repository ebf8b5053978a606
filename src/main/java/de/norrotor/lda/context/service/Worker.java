/*
 * Consumer loop: it takes raw strings from the Communicator's inbound queue, parses each into an
 * In with AsyncParser, runs it through its own Processor and sends any non-null Out back through
 * the Communicator. It blocks on conCon while the queue is empty. An interrupt ends the thread;
 * every other throwable is logged and the loop goes on.
 */
package de.norrotor.lda.context.service;

import de.norrotor.lda.context.service.in.In;
import de.norrotor.lda.context.service.out.Out;
import de.norrotor.lda.context.service.parser.async.AsyncParser;
import de.norrotor.lda.context.service.processor.Processor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Worker implements Runnable {

    private final static Logger log = LoggerFactory.getLogger(Worker.class);

    private final Communicator communicator;
    private final Processor processor;

    Worker(Communicator _communicator) {
        communicator = _communicator;
        processor = new Processor();
    }

    /**
     * The emptiness check is repeated after every wake-up, because await can return without an
     * item or another consumer may have taken it. The method returns only once an item has been
     * polled while holding conLock.
     */
    private String doPoll() throws InterruptedException {
        String data;

        while (true) {
            data = null;

            communicator.getConLock().lock();
            try {
                if (communicator.getRawIn().isEmpty()) {
                    communicator.getConCon().await();
                } else {
                    data = communicator.getRawIn().poll();
                    break;
                }
            } finally {
                communicator.getConLock().unlock();
            }
        }

        return data;
    }

    private void doWork(String _data) throws Exception {
        In in = new AsyncParser(_data).parse();
        Out out = processor.process(in);
        // A null Out means the input needs no reply.
        if (out == null)
            return;

        communicator.send(out);
    }

    @Override
    public void run() {
        while(true) {
            try {
                doWork(doPoll());
            } catch (InterruptedException _ie) {
                // An interrupt, for example while waiting in doPoll, ends the thread; this is the
                // only exit from the loop.
                return;
            } catch (Throwable _t) {
                log.error("", _t);
            }
        }
    }
}

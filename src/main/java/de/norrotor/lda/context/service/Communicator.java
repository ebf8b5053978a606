/*
 * Singleton hub for the server link that owns the Connection, a queue of raw incoming lines, a
 * queue of outgoing Out messages and two lock/condition pairs. Its first getInstance call starts
 * the Reader, a pool of Workers, the Writer and the HostStatePolling thread, and each gets this
 * instance to reach that shared state. send queues an Out and wakes threads waiting on proCon,
 * while start triggers a reconnect.
 */
package de.norrotor.lda.context.service;

import de.norrotor.lda.context.service.out.Out;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

class Communicator {
    private static Communicator instance;
    /** Amount of worker threads. */
    private static final int WORKER_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Synchronized so that racing first callers cannot create two instances and start two sets of
     * threads.
     */
    static synchronized Communicator getInstance() {
        if (instance == null) {
            instance = new Communicator();

            instance.prepare();
        }

        return instance;
    }

    private final Condition conCon;
    private final ReentrantLock conLock = new ReentrantLock();
    private final Connection connection;
    private final Condition proCon;
    private final ReentrantLock proLock;
    private final Queue<String> rawIn;
    private final Queue<Out> rawOut;

    private Communicator() {
        conCon = conLock.newCondition();
        connection = new Connection();
        rawIn = new LinkedBlockingQueue<>();
        rawOut = new LinkedBlockingQueue<>();
        proLock = new ReentrantLock();
        proCon = proLock.newCondition();
    }

    Condition getConCon() {
        return conCon;
    }

    ReentrantLock getConLock() {
        return conLock;
    }

    Connection getConnection() {
        return connection;
    }

    Condition getProCon() {
        return proCon;
    }

    ReentrantLock getProLock() {
        return proLock;
    }

    Queue<String> getRawIn() {
        return rawIn;
    }

    Queue<Out> getRawOut() {
        return rawOut;
    }

    boolean isOffline() {
        return connection.isShutdown();
    }

    private void prepare() {
        // Reader
        Thread t = new Thread(new Reader(this));
        t.setName(Reader.class.getSimpleName());
        t.start();

        // Worker
        int workerIndex = WORKER_COUNT;
        // The pre-decrement counts down from WORKER_COUNT, so with 4 processors it starts Worker-3
        // through Worker-0. Workers and the poller are daemons, while Reader and Writer are not
        // and keep the JVM running.
        while (--workerIndex >= 0) {
            t = new Thread(new Worker(this));
            t.setDaemon(true);
            t.setName(Worker.class.getSimpleName() + "-" + workerIndex);
            t.start();
        }

        // Writer
        t = new Thread(new Writer(this));
        t.setName(Writer.class.getSimpleName());
        t.start();

        // Host polling
        t = new Thread(new HostStatePolling(this));
        t.setDaemon(true);
        t.setName(HostStatePolling.class.getSimpleName());
        t.start();
    }

    /**
     * signalAll on proCon is only legal while proLock is held, so the add and the signal share one
     * locked section.
     */
    void send(final Out _out) {
        proLock.lock();
        try {
            getRawOut().add(_out);
            getProCon().signalAll();
        } finally {
            proLock.unlock();
        }
    }

    /**
     * Blocks until a connection is up, since reconnect closes first and then loops in connect.
     */
    void start() {
        getConnection().reconnect();
    }
}

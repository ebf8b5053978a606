package de.norrotor.lda.context;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.concurrent.Callable;

/**
 * General means for remote executing.
 */
public interface RemoteExecutorService extends Remote, Serializable {
    /** Invokes the given {@link Callable} and waits for its result - like {@link de.norrotor.lda.utils.ConcurrentUtils#invokeAndWait(Callable)}. */
    <T> T invokeAndWait(Callable<T> _callable) throws RemoteException;
    /** Invokes the given {@link Runnable} asynchronously - like {@link de.norrotor.lda.utils.ConcurrentUtils#invokeLater(Runnable)}. */
    void invokeLater(Runnable _runnable) throws RemoteException;
}

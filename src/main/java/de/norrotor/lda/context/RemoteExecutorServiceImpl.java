/*
 * Lets RMI clients run work in this JVM by passing each Callable or Runnable straight to
 * ConcurrentUtils. Remote calls therefore wait or queue exactly as local invokeAndWait and
 * invokeLater calls do.
 */
package de.norrotor.lda.context;

import de.norrotor.lda.domain.JavaBean;
import de.norrotor.lda.utils.ConcurrentUtils;

import java.rmi.RemoteException;
import java.util.concurrent.Callable;

/**
 * General means for remote executing.
 */
public class RemoteExecutorServiceImpl extends JavaBean implements RemoteExecutorService {
    private static final long serialVersionUID = 7396784000845535195L;

    @Override
    public <T> T invokeAndWait(Callable<T> _callable) throws RemoteException {
        return ConcurrentUtils.invokeAndWait(_callable);
    }

    @Override
    public void invokeLater(Runnable _runnable) throws RemoteException {
        ConcurrentUtils.invokeLater(_runnable);
    }
}

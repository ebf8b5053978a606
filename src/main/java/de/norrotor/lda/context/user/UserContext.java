package de.norrotor.lda.context.user;

import de.norrotor.lda.context.RemoteExecutorService;

import java.rmi.RemoteException;

/**
 * This is the interface for the remote user context. The main purpose is to supply the required method for RemoteExporterJob
 * to probe for the user context export. Besides this, the user context defines other methods for bidirectional remote
 * process communication.
 *
 */
public interface UserContext extends RemoteExecutorService {

    /** Prefix to bind remote user context. */
    String REMOTE_USERCONTEXT_BIND_PREFIX = UserContext.class.getName();


    /**
     * Returns the ID used for registration in the registry.
     *
     * @return ID used for registration in the registry.
     *
     * @throws RemoteException Remote exception.
     */
    String getRemoteID() throws RemoteException;

    /**
     * Returns the current session user.
     *
     * @return Current session user.
     *
     * @throws RemoteException Remote exception.
     */
    String whoami() throws RemoteException;
}

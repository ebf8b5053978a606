package de.norrotor.lda.context.service;

import de.norrotor.lda.context.RemoteExecutorService;
import de.norrotor.lda.context.user.UserContext;

import java.rmi.RemoteException;

/**
 * Remote interface of the service context on the controlling host.
 */
public interface ServiceContext extends RemoteExecutorService {
    /** RMI registry reference name. */
    String REMOTE_SERVICE_BIND_NAME = ServiceContext.class.getName();


    /**
     * Deregister an user context.
     *
     * @param _remoteContext user context
     * @throws java.rmi.RemoteException if an exception occurs
     */
    void deregister(UserContext _remoteContext) throws RemoteException;


    /**
     * Register the user context.
     *
     * @param _remoteContext user context
     * @throws java.rmi.RemoteException if an exception occurs
     */
    void register(UserContext _remoteContext) throws RemoteException;
}

package de.norrotor.lda.concurrent.user;

import de.norrotor.lda.context.user.UserContextImpl;

import java.io.Serializable;

/**
 * Shows in the tray of a user context whether the service context is connected to the server.
 */
public class ServiceConnectivityStateRunnable implements Runnable, Serializable {

    private static final long serialVersionUID = -1296316364508547797L;

    private final boolean online;

    /**
     * @param _online <code>true</code> after connecting, <code>false</code> before closing
     */
    public ServiceConnectivityStateRunnable(boolean _online) {
        online = _online;
    }

    /**
     * Switches the tray to online or offline.
     */
    @Override
    public void run() {
        if (online) {
            UserContextImpl.getInstance().online();
        } else {
            UserContextImpl.getInstance().offline();
        }
    }
}

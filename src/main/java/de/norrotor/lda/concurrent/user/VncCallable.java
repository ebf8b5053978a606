package de.norrotor.lda.concurrent.user;

import de.norrotor.lda.natives.Monitor;

import java.io.Serializable;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connects the screen of a user context (its VNC server) to a listening host and port.
 */
public class VncCallable implements Callable<Boolean>, Serializable {

    private static final long serialVersionUID = 2713140787300592164L;

    private static final Logger log = LoggerFactory.getLogger(VncCallable.class);

    private final String host;
    private final int port;

    /**
     * @param _host the host to connect to
     * @param _port the port the host listens on
     */
    public VncCallable(String _host, int _port) {
        host = _host;
        port = _port;
    }

    /**
     * @return whether the natives could connect
     */
    @Override
    public Boolean call() throws Exception {
        log.info(String.format("Connecting screen to %s:%d...", host, port));
        final boolean connected = Monitor.connect(host, port);
        if (!connected) {
            log.warn(String.format("Could not connect screen to %s:%d.", host, port));
        }
        return connected;
    }
}

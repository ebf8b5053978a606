package de.norrotor.lda.context;

import de.norrotor.lda.utils.RMIUtils;

import java.rmi.Remote;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exports and binds a remote instance unless its stub is already bound.
 */
public class RemoteExporterJob implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(RemoteExporterJob.class);

    private final RemoteExportStateHandler handler;
    private final String name;
    private final Remote remote;
    private Remote stub;

    /**
     * Create a new remote exporter with no {@link RemoteExportStateHandler}.
     * @param _name Name for binding
     * @param _remote Remote instance to export/bind
     */
    public RemoteExporterJob(String _name, Remote _remote) {
        this(_name, _remote, null);
    }

    /**
     * Create a new remote exporter.
     * @param _name Name for binding
     * @param _remote Remote instance to export/bind
     * @param _handler {@link RemoteExportStateHandler} for handling export/bind success or failure
     */
    public RemoteExporterJob(String _name, Remote _remote, RemoteExportStateHandler _handler) {
        name = _name;
        remote = _remote;
        handler = _handler;
    }

    private void exportStub() {
        try {
            stub = RMIUtils.export(remote);
            RMIUtils.bind(name, stub);
            if (handler != null) {
                handler.processSuccess();
            }
        } catch (Exception _e) {
            log.warn("", _e);
            RMIUtils.unbindQuietly(name);
            RMIUtils.unexportQuietly(remote);
            stub = null;

            if (handler != null) {
                handler.processFailure(_e);
            }
        }
    }

    private boolean isStubExported() {
        try {
            return stub != null && RMIUtils.getDefaultRegistry().lookup(name) != null;
        } catch (Exception _e) {
            log.warn("", _e);
            RMIUtils.unbindQuietly(name);
            RMIUtils.unexportQuietly(remote);
            stub = null;

            return false;
        }
    }

    @Override
    public void run() {
        try {
            if (isStubExported()) {
                return;
            }

            exportStub();
        } catch (final Exception _e) {
            log.error("", _e);
        }
    }
}

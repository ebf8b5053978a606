package de.norrotor.lda.concurrent.service;

import de.norrotor.lda.context.service.beam.client.BeamClientService;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sent by a user context to the service context when the user leaves a cancellable beam view:
 * stops the running beam client. The recorded host state is left as it is, so the same beam is
 * not started again by the next full state update.
 */
public class BeamStopRunnable implements Runnable, Serializable {

    private static final long serialVersionUID = -4411708546417043126L;

    private static final Logger log = LoggerFactory.getLogger(BeamStopRunnable.class);

    /**
     * Stops the beam client of the service context.
     */
    @Override
    public void run() {
        log.info("Beam cancelled by user.");
        BeamClientService.stopBeamClient();
    }
}

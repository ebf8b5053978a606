package de.norrotor.lda.concurrent.user;

import de.norrotor.lda.context.user.ui.beam.BeamViewService;

import java.io.Serializable;

/**
 * Closes the beam view of a user context.
 */
public class BeamViewStopRunnable implements Runnable, Serializable {

    private static final long serialVersionUID = -6603412180734591126L;

    /**
     * Stops the beam view; BeamViewService closes it on the UI thread.
     */
    @Override
    public void run() {
        BeamViewService.stop();
    }
}

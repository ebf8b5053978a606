package de.norrotor.lda.concurrent.user;

import de.norrotor.lda.context.user.ui.beam.BeamViewService;
import de.norrotor.lda.domain.Beam;

import java.io.Serializable;

/**
 * Opens the full-screen beam view for the given beam in a user context.
 */
public class BeamViewStartRunnable implements Runnable, Serializable {

    private static final long serialVersionUID = 3120942205542377845L;

    private final Beam beam;

    /**
     * @param _beam the beam to show
     */
    public BeamViewStartRunnable(Beam _beam) {
        beam = _beam;
    }

    /**
     * Starts the beam view; BeamViewService opens it on the UI thread.
     */
    @Override
    public void run() {
        BeamViewService.start(beam);
    }
}

package de.norrotor.lda.concurrent.user;

import de.norrotor.lda.context.user.ui.beam.BeamViewService;

import java.io.Serializable;

/**
 * Hands one received beam image to the beam view of a user context.
 */
public class BeamViewUpdateRunnable implements Runnable, Serializable {

    private static final long serialVersionUID = 8519316386260722405L;

    private final long id;
    private final byte[] content;

    /**
     * @param _id      image id; older images than the last shown one are dropped
     * @param _content the encoded image
     */
    public BeamViewUpdateRunnable(long _id, byte[] _content) {
        id = _id;
        content = _content;
    }

    /**
     * Queues the image in BeamViewService, which draws it on the UI thread.
     */
    @Override
    public void run() {
        BeamViewService.update(id, content);
    }
}

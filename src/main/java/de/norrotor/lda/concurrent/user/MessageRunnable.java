package de.norrotor.lda.concurrent.user;

import de.norrotor.lda.context.user.ui.message.Message;
import de.norrotor.lda.context.user.ui.message.MessageService;

import java.io.Serializable;

/**
 * Shows a message in a user context.
 */
public class MessageRunnable implements Runnable, Serializable {

    private static final long serialVersionUID = 5004474936401347003L;

    private final Message message;

    /**
     * @param _message the message; a null or empty one is not shown
     */
    public MessageRunnable(Message _message) {
        message = _message;
    }

    /**
     * Queues the message in MessageService, which shows it on the UI thread.
     */
    @Override
    public void run() {
        MessageService.showMessage(message);
    }
}

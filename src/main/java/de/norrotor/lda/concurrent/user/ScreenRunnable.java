package de.norrotor.lda.concurrent.user;

import de.norrotor.lda.context.user.ui.screen.ScreenService;
import de.norrotor.lda.domain.Switch;

import java.io.Serializable;

/**
 * Switches the screen of a user context off (black full-screen view) or on again.
 */
public class ScreenRunnable implements Runnable, Serializable {

    private static final long serialVersionUID = -8217316929120553385L;

    private final Switch screen;

    /**
     * @param _screen OFF shows the screen-off view, ON closes it
     */
    public ScreenRunnable(Switch _screen) {
        screen = _screen;
    }

    /**
     * ScreenService opens or closes the view on the UI thread.
     */
    @Override
    public void run() {
        if (screen == Switch.OFF) {
            ScreenService.screenOff();
        } else {
            ScreenService.screenOn();
        }
    }
}

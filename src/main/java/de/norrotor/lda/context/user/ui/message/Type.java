package de.norrotor.lda.context.user.ui.message;

/** Message types. */

public enum Type {
    /** Popup window; also used when no type is set. */
    POPUP,

    /** Message in the system tray. */
    SYSTRAY,

    /** Message in the tray area. */
    TRAY;
}

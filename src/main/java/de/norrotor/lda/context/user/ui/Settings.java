/*
 * Gathers fixed UI constants for the countdown, the message queue and animation, and the popup and
 * tray message views, plus the default colour. Only the message template is read from settings.
 */
package de.norrotor.lda.context.user.ui;

import de.norrotor.lda.context.user.ui.message.LocationH;
import de.norrotor.lda.context.user.ui.message.LocationV;
import de.norrotor.lda.utils.SettingsUtils;

import org.eclipse.swt.graphics.RGB;

/**
 * Settings class.
 *
 */
public final class Settings {

    /**
     * Fixed size for the beam update queue.
     */
    public static final int BEAM_UPDATE_QUEUE_SIZE = 3;

    public static final int COUNTDOWN_FONT_SIZE = 48;

    public static final int COUNTDOWN_GAP = 7;

    /**
     * Value used by the countdown timer.
     */
    public static final int COUNTDOWN_TIMER = 1000;

    /**
     * Message alpha
     */
    public static final int MESSAGE_ALPHA = 230;

    public static final long MESSAGE_ANIMATION_DURATION = 1500L;

    /**
     * Fixed capacity for the message queue.
     */
    public static final int MESSAGE_QUEUE_CAPACITY = 99;

    /**
     * The main and extra parts of how long a message is shown.
     */
    public static final long UI_MESSAGE_SHOW_DURATION_MAIN = 3000L;
    public static final long UI_MESSAGE_SHOW_DURATION_EXTRA = 500L;

    /**
     * Read once at class load under the key "ui_template", with a default when it is not set.
     */
    public static final String MESSAGE_TEMPLATE = SettingsUtils.getString("ui_template", "myshn");

    /**
     * Popup view settings
     */
    public static final int MESSAGE_POPUP_GAP = 7;

    /**
     * Popups are placed at top centre, 50 pixels from the vertical edge and with no horizontal
     * gap.
     */
    public static final LocationH MESSAGE_POPUP_LOCATION_H = LocationH.CENTER;

    public static final int MESSAGE_POPUP_LOCATION_H_GAP = 0;

    public static final LocationV MESSAGE_POPUP_LOCATION_V = LocationV.TOP;

    public static final int MESSAGE_POPUP_LOCATION_V_GAP = 50;

    public static final int MESSAGE_POPUP_PRIMARY_FONT_SIZE = 20;

    public static final int MESSAGE_POPUP_PRIMARY_IMAGE_SIZE = 48;

    public static final int MESSAGE_POPUP_SECONDARY_FONT_SIZE = 20;

    public static final int MESSAGE_POPUP_SECONDARY_IMAGE_SIZE = 48;

    public static final int MESSAGE_POPUP_STATUS_GAP = 8;

    public static final int MESSAGE_POPUP_STATUS_SIZE = 32;

    /**
     * Tray view settings
     */
    public static final int MESSAGE_TRAY_GAP = 4;

    /**
     * Tray messages are placed at bottom right, 50 pixels from both edges, with smaller fonts and
     * images than popups.
     */
    public static final LocationH MESSAGE_TRAY_LOCATION_H = LocationH.RIGHT;

    public static final int MESSAGE_TRAY_LOCATION_H_GAP = 50;

    public static final LocationV MESSAGE_TRAY_LOCATION_V = LocationV.BOTTOM;

    public static final int MESSAGE_TRAY_LOCATION_V_GAP = 50;

    public static final int MESSAGE_TRAY_PRIMARY_FONT_SIZE = 10;

    public static final int MESSAGE_TRAY_PRIMARY_IMAGE_SIZE = 16;

    public static final int MESSAGE_TRAY_SECONDARY_FONT_SIZE = 10;

    public static final int MESSAGE_TRAY_SECONDARY_IMAGE_SIZE = 16;

    public static final int MESSAGE_TRAY_STATUS_GAP = 3;

    public static final int MESSAGE_TRAY_STATUS_SIZE = 10;

    public static final RGB RGB_DEFAULT = new RGB(70, 70, 70);

    /**
     * Classpath resource path of the screen-off bitmap.
     */
    public static final String SCREEN_OFF_FILE_NAME = "/de/norrotor/lda/resources/bitmap/screen-off.png";

    public static final int SYSTEM_TRAY_IMAGE_SIZE = 16;
}

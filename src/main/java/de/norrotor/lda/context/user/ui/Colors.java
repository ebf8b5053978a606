/*
 * Holds two shared blue colours, created at class load on the display current at that time.
 * Nothing here disposes them.
 */
package de.norrotor.lda.context.user.ui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.widgets.Display;

/**
 * Wrapper class for color factories.
 *
 */
public class Colors {

    static Device device = Display.getCurrent();

    static final Color BLUE = new Color(Colors.device, 28, 157, 217);

    static final Color BLUE_DARK = new Color(Colors.device, 31, 91, 158);

    public static Color getBlue() {
        return BLUE;
    }

    public static Color getBlueDark() {
        return BLUE_DARK;
    }
}

/*
 * Enumerates three vertical positions: bottom, center and top.
 */
package de.norrotor.lda.context.user.ui.message;

public enum LocationV {

    BOTTOM,
    CENTER,
    TOP;
}

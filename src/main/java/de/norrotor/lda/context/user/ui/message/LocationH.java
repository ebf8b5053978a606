/*
 * Enumerates three horizontal positions: center, left and right.
 */
package de.norrotor.lda.context.user.ui.message;

public enum LocationH {

    CENTER,
    LEFT,
    RIGHT;

}

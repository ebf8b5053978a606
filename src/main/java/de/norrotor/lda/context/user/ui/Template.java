/*
 * Nine placements: centre, four edges and four corners.
 */
package de.norrotor.lda.context.user.ui;

/**
 * Template positions.
 *
 */
public enum Template {

    BOTTOM,
    CENTER,
    LEFT,
    LEFT_BOTTOM,
    LEFT_TOP,
    RIGHT,
    RIGHT_BOTTOM,
    RIGHT_TOP,
    TOP
}

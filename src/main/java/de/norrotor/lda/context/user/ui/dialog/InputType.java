/*
 * Enumeration of input kinds; INPUT is its only constant.
 */
package de.norrotor.lda.context.user.ui.dialog;

public enum InputType {

    INPUT;
}

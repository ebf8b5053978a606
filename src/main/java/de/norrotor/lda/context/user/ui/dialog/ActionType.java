/*
 * Kinds of Action a dialog Button can carry.
 */
package de.norrotor.lda.context.user.ui.dialog;

public enum ActionType {

	CLOSE_DIALOG,
	OPEN_DIALOG,
	RETURN,
	SUBMIT,
	SWITCH_TO_DIALOG;
}

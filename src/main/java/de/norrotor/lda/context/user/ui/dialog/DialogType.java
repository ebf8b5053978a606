/*
 * Kinds of dialog that Dialog stores in its type.
 */
package de.norrotor.lda.context.user.ui.dialog;

public enum DialogType {

	ERROR,
	INFO,
	OPTION,
	WARNING;
}

/*
 * Enumerates three format kinds: numeric, password and text.
 */
package de.norrotor.lda.context.user.ui.dialog;

public enum FormatType {

    NUMERIC,
    PASSWORD,
    TEXT;
}

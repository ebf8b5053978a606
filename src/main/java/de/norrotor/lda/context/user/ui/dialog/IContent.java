/*
 * Serializable content entry exposing a key and a value.
 */
package de.norrotor.lda.context.user.ui.dialog;

import java.io.Serializable;

public interface IContent extends Serializable {

    String getKey();

    String getValue();
}

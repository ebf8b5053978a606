package de.norrotor.lda.context.service.parser.deserializer.dialog;

import de.norrotor.lda.context.service.parser.deserializer.EnumDeserializer;
import de.norrotor.lda.context.user.ui.dialog.ActionType;

/**
 * Reads an {@link ActionType} from its name in any case, e.g. "close_dialog". An unknown name
 * gives <code>null</code>.
 */
public class ActionTypeDeserializer extends EnumDeserializer<ActionType> {

	/**
	 * Reads {@link ActionType}.
	 */
	public ActionTypeDeserializer() {
		super(ActionType.class);
	}
}

package de.norrotor.lda.context.service.parser.deserializer.dialog;

import de.norrotor.lda.context.service.parser.deserializer.EnumDeserializer;
import de.norrotor.lda.context.user.ui.dialog.DialogType;

/**
 * Reads a {@link DialogType} from its name in any case, e.g. "option". An unknown name gives
 * <code>null</code>.
 */
public class DialogTypeDeserializer extends EnumDeserializer<DialogType> {

	/**
	 * Reads {@link DialogType}.
	 */
	public DialogTypeDeserializer() {
		super(DialogType.class);
	}
}

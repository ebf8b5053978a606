package de.norrotor.lda.context.service.parser.deserializer.dialog;

import de.norrotor.lda.context.user.ui.dialog.Dialogs;
import de.norrotor.lda.utils.ObjectMapperManager;

import java.io.IOException;

/**
 * Reads {@link Dialogs} from JSON of the form <code>{"dialogs": {"main": {...}}}</code>, e.g. a
 * filled text template.
 */
public class DialogsDeserializer {

	/**
	 * Reads dialogs from JSON.
	 *
	 * @param _json The JSON text.
	 * @return The dialogs.
	 * @throws IOException If the text is empty or no valid dialogs JSON.
	 */
	public static Dialogs deserialize(String _json) throws IOException {
		return ObjectMapperManager.getInstance().readValue(_json, Dialogs.class);
	}

	private DialogsDeserializer() {
		// static only
	}
}

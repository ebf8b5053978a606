package de.norrotor.lda.context.service.parser.deserializer.message;

import de.norrotor.lda.context.service.parser.deserializer.EnumDeserializer;
import de.norrotor.lda.context.user.ui.message.Type;

/**
 * Reads a message {@link Type} from its name in any case, e.g. "tray". An unknown name gives
 * <code>null</code>, which the view shows as a popup.
 */
public class TypeDeserializer extends EnumDeserializer<Type> {

	/**
	 * Reads {@link Type}.
	 */
	public TypeDeserializer() {
		super(Type.class);
	}
}

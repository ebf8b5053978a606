package de.norrotor.lda.context.service.parser.deserializer;

import de.norrotor.lda.domain.PowerState;

/**
 * Reads a {@link PowerState.Type} from its name in any case, e.g. "reboot" or "SHUTDOWN". An
 * unknown name gives <code>null</code>.
 */
public class PowerStateTypeDeserializer extends EnumDeserializer<PowerState.Type> {

	/**
	 * Reads {@link PowerState.Type}.
	 */
	public PowerStateTypeDeserializer() {
		super(PowerState.Type.class);
	}
}

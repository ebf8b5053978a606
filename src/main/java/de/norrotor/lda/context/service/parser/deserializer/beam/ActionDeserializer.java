package de.norrotor.lda.context.service.parser.deserializer.beam;

import de.norrotor.lda.context.service.parser.deserializer.EnumDeserializer;
import de.norrotor.lda.domain.Beam;

/**
 * Reads a {@link Beam.Action} from its name in any case, e.g. "start_server". An unknown name
 * gives <code>null</code>.
 */
public class ActionDeserializer extends EnumDeserializer<Beam.Action> {

	/**
	 * Reads {@link Beam.Action}.
	 */
	public ActionDeserializer() {
		super(Beam.Action.class);
	}
}

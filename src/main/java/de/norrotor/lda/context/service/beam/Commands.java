package de.norrotor.lda.context.service.beam;

/**
 * Commands sent over the beam control connection.
 * 
 */
public enum Commands {
	/**
	 * Each command is sent as its ordinal int, so reordering these changes the values on the wire.
	 */
	MASTER,
	NEXT,
	STOP;
}

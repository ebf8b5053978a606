package de.norrotor.lda.context.service.in;

/**
 * Payload of an incoming <code>STATE?</code>, which carries no data.
 */
public class StateQ {
}

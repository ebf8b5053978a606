package de.norrotor.lda.domain.controlservice;

/**
 * The control service's host resource (found by its cn); only the oid and link of
 * {@link ServiceResource} are used.
 */
public class Host extends ServiceResource {
}

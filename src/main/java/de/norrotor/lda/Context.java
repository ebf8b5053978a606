package de.norrotor.lda;

/**
 * Enumeration consisting of the possible context the application can be executed in.
 * <p>
 */
public enum Context {
    SERVICE,
    USER
}

package de.norrotor.lda.natives;

/**
 * Marker interface for native logging.
 */
public interface NativeLogging {
}

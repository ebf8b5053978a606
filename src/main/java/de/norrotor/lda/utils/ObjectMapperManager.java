/*
 * Builds one Jackson ObjectMapper in a static initializer, configures it once, and returns that
 * same instance from every getInstance call.
 */
package de.norrotor.lda.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Singleton for {@link com.fasterxml.jackson.databind.ObjectMapper}.
 */
public class ObjectMapperManager {

	/** The ObjectMapper. */
	private static ObjectMapper mapper;

	static {
		ObjectMapperManager.mapper = new ObjectMapper();
		// JSON property names match bean properties regardless of letter case.
		ObjectMapperManager.mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
		// Unknown JSON fields are skipped instead of failing deserialization.
		ObjectMapperManager.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Unrecognized enum constants deserialize to null rather than throwing.
		ObjectMapperManager.mapper.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
	}

	/**
	 * Returns the default {@link ObjectMapper}.
	 * @return the default {@link ObjectMapper}
	 */
	public static synchronized ObjectMapper getInstance() {
		return ObjectMapperManager.mapper;
	}
}

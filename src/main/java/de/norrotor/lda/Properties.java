package de.norrotor.lda;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides global properties that are used during runtime.
 * <p>
 */
public final class Properties {

    private static final Map<String, Object> PROPERTIES = new HashMap<>();

    /**
     * Launches the application in service context when provided as single argument. The user context is
     * launched when {@link #ARG_USER_CONTEXT} is passed instead.
     */
    public static final String ARG_SERVICE_CONTEXT = "servicecontext";

    /**
     * constant for launching user context
     */
    public static final String ARG_USER_CONTEXT = "usercontext";

    /**
     * The key for the context the application is running in.
     */
    public static final String PROPERTY_CONTEXT = "context";

    /**
     * Returns the property value associated with the provided key.
     *
     * @param _key the name of the property
     * @return the property
     */
    public static Object getProperty(final String _key) {
        return PROPERTIES.get(_key);
    }

    /**
     * Associates the specified value with the specified key.
     *
     * @param _key the name of the property
     * @param _value the value of the property
     */
    public static void putProperty(final String _key, final Object _value) {
        PROPERTIES.put(_key, _value);
    }

    private Properties() {
    }
}

package de.norrotor.lda.utils.controlservice;

import com.google.common.reflect.TypeToken;

import org.springframework.core.ParameterizedTypeReference;

/**
 * Builds Spring type references from Guava type tokens.
 */
public final class ParameterizedTypeReferenceBuilder {

    private ParameterizedTypeReferenceBuilder() {
    }

    /**
     * Returns a {@link ParameterizedTypeReference} for the full generic type of the given token.
     * @param _typeToken the Guava type token
     * @return the Spring type reference of the same type
     */
    public static <T> ParameterizedTypeReference<T> fromTypeToken(TypeToken<T> _typeToken) {
        return ParameterizedTypeReference.forType(_typeToken.getType());
    }
}

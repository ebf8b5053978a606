package de.norrotor.lda.domain.pam;

import java.util.HashSet;

/**
 * Collection class for storing path prefixes.
 */
public class Prefixes extends HashSet<String> {
    /** Used to delimit multiple prefixes in the string representation. */
    public static final String PREFIX_DELIMITER = "|";

    @Override
    public String toString() {
        // Each prefix is followed by the delimiter, so {a, b} gives "a|b|" in set iteration order.
        // An empty set gives "".
        String result = "";

        for (String prefix : this) {
            result += prefix + PREFIX_DELIMITER;
        }

        return result;
    }
}

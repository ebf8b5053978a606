/*
 * Two-valued no/yes choice; NO is declared first, so its ordinal is 0 and YES's is 1.
 */
package de.norrotor.lda.domain;

public enum Option {
    NO,
    YES
}

/*
 * Two-valued off/on switch held by State; OFF is declared first, so its ordinal is 0.
 */
package de.norrotor.lda.domain;

public enum Switch {
    OFF,
    ON
}

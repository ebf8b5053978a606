/*
 * Holds one control setting: which kind of control it is, its Switch state and when that state
 * expires. Fields are set and read back unchanged with no checks, so any of them may be null.
 */
package de.norrotor.lda.domain.controlservice;

import de.norrotor.lda.domain.Switch;

import java.time.LocalDateTime;

public class ControlStatus {

    private Type type;

    private Switch status;

    /**
     * A LocalDateTime has no zone or offset, so the moment it names depends on the zone the reader
     * assumes.
     */
    private LocalDateTime expiresAt;

    /**
     * The kinds of control a status can name; being an enum, no other kind can be stored in type.
     */
    public static enum Type {
        EXAM,
        DEPLOYMENT,
        INPUT,
        INTERNET,
        INTRANET,
        PRINTER,
        PROGRAM_ACCESS_MANAGER,
        SCREEN,
        SWAP,
        USB,
        WEBFILTER
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setStatus(Switch status) {
        this.status = status;
    }

    public void setExpiresAt(LocalDateTime expiresAt) {
        this.expiresAt = expiresAt;
    }

    public Type getType() {
        return type;
    }

    public Switch getStatus() {
        return status;
    }

    public LocalDateTime getExpiresAt() {
        return expiresAt;
    }
}

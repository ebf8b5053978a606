/*
 * Reports that one stored object, named by its oid, was persisted, removed or updated; it offers
 * getters only.
 */
package de.norrotor.lda.domain.controlservice;

public class PersistentEvent {

    private Long oid;

    private Type type;

    public static enum Type {
        PERSISTED, REMOVED, UPDATED
    }

    public long getOid() {
        return oid;
    }

    public Type getType() {
        return type;
    }
}

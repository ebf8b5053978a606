/*
 * Carries a path, a host ID, an id, a start and stop timestamp and a blocked flag as one mutable
 * record, filled by the constructor and read or replaced through getters and setters.
 */
package de.norrotor.lda.domain.pam;

import java.sql.Timestamp;

public class ProcessLogHelper {
    private String path;
    private Long hostID;
    private Long id;
    private Timestamp start;
    private Timestamp stop;
    /**
     * Boxed Boolean, so it can be null as well as true or false; a caller that unboxes it must
     * handle null first.
     */
    private Boolean blocked;

    /**
     * Keeps the values as given; nothing here checks that stop comes after start or that any value
     * is non-null.
     */
    public ProcessLogHelper(String path, Long hostID, Long id, Timestamp start, Timestamp stop, Boolean blocked) {
        this.path = path;
        this.hostID = hostID;
        this.id = id;
        this.start = start;
        this.stop = stop;
        this.blocked = blocked;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setHostID(Long hostID) {
        this.hostID = hostID;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStart(Timestamp start) {
        this.start = start;
    }

    public void setStop(Timestamp stop) {
        this.stop = stop;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public String getPath() {
        return path;
    }

    public Long getHostID() {
        return hostID;
    }

    public Long getId() {
        return id;
    }

    public Timestamp getStart() {
        return start;
    }

    public Timestamp getStop() {
        return stop;
    }

    public Boolean getBlocked() {
        return blocked;
    }
}

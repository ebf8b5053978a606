/*
 * Holds one record pairing a display path with a timestamp and a database id, set through the
 * constructor and changeable through setters.
 */
package de.norrotor.lda.domain.pam;

import java.sql.Timestamp;

public class OpenProcessLog {
    private String displayPath;
    private Timestamp timestamp;
    private Long databaseId;

    /**
     * Stores the arguments as given, without checks; each field is a reference type, so any of
     * them may be null.
     */
    public OpenProcessLog(String displayPath, Timestamp timestamp, Long databaseId) {
        this.displayPath = displayPath;
        this.timestamp = timestamp;
        this.databaseId = databaseId;
    }

    public void setDisplayPath(String displayPath) {
        this.displayPath = displayPath;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setDatabaseId(Long databaseId) {
        this.databaseId = databaseId;
    }

    public String getDisplayPath() {
        return displayPath;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public Long getDatabaseId() {
        return databaseId;
    }
}

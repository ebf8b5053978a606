/*
 * Describes one user session by domain, username, login time and idle time, as a plain holder with
 * setters, getters and no checks.
 */
package de.norrotor.lda.domain.controlservice;

import java.time.Duration;
import java.time.LocalDateTime;

public class UserSession {

    private String domain;

    /**
     * An amount of time, such as Duration.ofMinutes(5), not a point in time.
     */
    private Duration idleSince;

    /**
     * Local date-time without zone or offset.
     */
    private LocalDateTime loggedInAt;

    private String username;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setIdleSince(Duration idleSince) {
        this.idleSince = idleSince;
    }

    public void setLoggedInAt(LocalDateTime loggedInAt) {
        this.loggedInAt = loggedInAt;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDomain() {
        return domain;
    }

    public Duration getIdleSince() {
        return idleSince;
    }

    public LocalDateTime getLoggedInAt() {
        return loggedInAt;
    }

    public String getUsername() {
        return username;
    }
}

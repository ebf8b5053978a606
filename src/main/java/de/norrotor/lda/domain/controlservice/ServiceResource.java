/*
 * Abstract base for service resources, carrying an oid, creation and last-change stamps, the users
 * behind them and a link. Subclasses inherit these as plain setters and getters. The timestamps
 * stay strings, so no parsing or format check happens here.
 */
package de.norrotor.lda.domain.controlservice;

public abstract class ServiceResource {

    /**
     * A primitive long, so an oid that was never set reads as 0, not null.
     */
    private long oid;

    private String lastModifiedAt;

    private String createdAt;

    private String lastModifiedBy;

    private String createdBy;

    private String link;

    public void setOid(long oid) {
        this.oid = oid;
    }

    public void setLastModifiedAt(String lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getOid() {
        return oid;
    }

    public String getLastModifiedAt() {
        return lastModifiedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getLink() {
        return link;
    }
}

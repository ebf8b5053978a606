package de.norrotor.lda.domain.deployagent;

/**
 * OperatingSystem holds the control-service id of the deployed operating system.
 */
public class OperatingSystem {

    /**
     * null until set, i.e. when the metadata file has no oid.
     */
    private Long oid;

    public void setOid(Long oid) {
        this.oid = oid;
    }

    public Long getOid() {
        return oid;
    }
}

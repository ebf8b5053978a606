package de.norrotor.lda.domain.deployagent;

/**
 * MetaData holds the operating system of a deployment.
 */
public class MetaData {

    /**
     * Same-package type; null until setOperatingSystem is called.
     */
    private OperatingSystem operatingSystem;

    public void setOperatingSystem(OperatingSystem operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public OperatingSystem getOperatingSystem() {
        return operatingSystem;
    }
}

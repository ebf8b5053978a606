package de.norrotor.lda.domain.deployagent;

/**
 * DeployStatus holds the state of the custom setup of a deployment.
 */
public class DeployStatus {

    /**
     * Both flags are primitive, so an instance that was never filled in reports false for each
     * rather than null.
     */
    private boolean appliedCustomSetup;

    private boolean customDone;

    public void setAppliedCustomSetup(boolean appliedCustomSetup) {
        this.appliedCustomSetup = appliedCustomSetup;
    }

    public void setCustomDone(boolean customDone) {
        this.customDone = customDone;
    }

    public boolean isAppliedCustomSetup() {
        return appliedCustomSetup;
    }

    public boolean isCustomDone() {
        return customDone;
    }
}

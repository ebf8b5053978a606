package de.norrotor.lda.context.service.out;

import de.norrotor.lda.resources.ResourceIDs;
import de.norrotor.lda.utils.SettingsUtils;

/**
 * Data the agent sends with HELO.
 */
public class HeloData {

    private final String agentVersion = SettingsUtils.getString(ResourceIDs.PROPERTY_APPLICATION_FULLVERSION);

    /**
     * @return version of the agent
     */
    public String getAgentVersion() {
        return this.agentVersion;
    }
}

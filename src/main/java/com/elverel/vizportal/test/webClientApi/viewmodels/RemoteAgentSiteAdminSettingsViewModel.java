/*
 * Holds site admin settings for remote agents: the agent list and one notification flag. Jackson
 * builds it through the annotated constructor.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Extra keys in the incoming JSON are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteAgentSiteAdminSettingsViewModel extends ViewModel {
    public List<SiteAdminRemoteAgentViewModel> agents;
    public boolean notificationForClientNotRunningEnabled;


    public RemoteAgentSiteAdminSettingsViewModel()
    {
    }

    /**
     * Jackson calls this constructor with the two named keys; if
     * notificationForClientNotRunningEnabled is absent, the primitive receives false, and a
     * missing agents key gives null.
     */
    @JsonCreator
    public RemoteAgentSiteAdminSettingsViewModel(
            @JsonProperty("agents") List<SiteAdminRemoteAgentViewModel> agents,
            @JsonProperty("notificationForClientNotRunningEnabled") boolean notificationForClientNotRunningEnabled ) {
            this.agents = agents;
            this.notificationForClientNotRunningEnabled = notificationForClientNotRunningEnabled;
        }
}

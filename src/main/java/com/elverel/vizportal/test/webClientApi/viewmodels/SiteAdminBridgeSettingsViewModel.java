/*
 * Pairs a remote-querying flag with remote agent settings: Jackson reads it through the annotated
 * two-argument constructor and writes both public fields under their own names.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SiteAdminBridgeSettingsViewModel extends ViewModel {
    public boolean remoteQueryingEnabled;
    public RemoteAgentSiteAdminSettingsViewModel remoteAgentSettings;

    public SiteAdminBridgeSettingsViewModel() {
    }

    /**
     * With default mapper settings a missing "remoteQueryingEnabled" key yields false, since the
     * parameter is a primitive boolean.
     */
    @JsonCreator
    public SiteAdminBridgeSettingsViewModel(@JsonProperty("remoteQueryingEnabled") boolean remoteQueryingEnabled,
            @JsonProperty("remoteAgentSettings") RemoteAgentSiteAdminSettingsViewModel remoteAgentSettings) {
        this.remoteQueryingEnabled = remoteQueryingEnabled;
        this.remoteAgentSettings = remoteAgentSettings;
    }
}

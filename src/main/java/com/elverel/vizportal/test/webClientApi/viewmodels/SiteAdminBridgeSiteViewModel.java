/*
 * Ties a site id to its bridge settings; the two-argument constructor always turns remote querying
 * on and wraps the given agent settings, so a disabled state needs the fields set directly.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

public class SiteAdminBridgeSiteViewModel extends ViewModel {
    public String id;
    public SiteAdminBridgeSettingsViewModel siteAdminBridgeSettings;

    public SiteAdminBridgeSiteViewModel() {
    }

    public SiteAdminBridgeSiteViewModel(String id, RemoteAgentSiteAdminSettingsViewModel remoteAgentSiteAdminSettingsViewModel) {
        this.id = id;
        this.siteAdminBridgeSettings = new SiteAdminBridgeSettingsViewModel(true,
                remoteAgentSiteAdminSettingsViewModel);
    }
}

/*
 * Groups a site id with its admin settings and subscription settings, all public fields set
 * directly.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

public class SiteAdminSiteViewModel extends ViewModel {
    public String id;
    public SiteAdminSettingsViewModel siteAdminSettings;
    public SubscriptionSettings subscriptionSettings;
}

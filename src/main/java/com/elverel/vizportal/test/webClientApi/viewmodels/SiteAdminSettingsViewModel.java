/*
 * Carries the full set of site admin settings that tests send and receive. Fields have no
 * annotations, so Jackson writes each under its own name, and the long constructor names every
 * parameter with that same key, giving one spelling per setting on either route. The constructor
 * assigns all twenty-two fields, leaving none at its default.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SiteAdminSettingsViewModel extends ViewModel {
    public boolean refreshTokenEnabled;
    public boolean notificationEnabled;
    public boolean addSupportUserEnabled;
    public boolean remoteQueryingEnabled;

    public boolean sheetImageEnabled;
    public boolean mobileBiometricsEnabled;
    /**
     * This field, userVisibility and askDataMode are plain strings; nothing here limits them to
     * particular values, so any text passes through unchanged.
     */
    public String extractEncryptionMode;
    public boolean derivedPermissionsEnabled;

    public boolean dataAlertsEnabled;
    /**
     * Nested settings objects such as this one, siteNamedSharingSettings and
     * sitePersonalSpaceSettings are stored by reference, so later changes to a shared instance
     * show through every model holding it.
     */
    public SiteCommentSettingsViewModel siteCommentingSettings;
    public String userVisibility;

    public boolean vizRecommendationsEnabled;
    public boolean vizRecUsernameVisibilityEnabled;
    public String askDataMode;
    public boolean requestAccessEnabled;
    public boolean runNowEnabled;

    public SiteNamedSharingSettingsViewModel siteNamedSharingSettings;
    public boolean publicCollectionsEnabled;
    public SitePersonalSpaceSettingsViewModel sitePersonalSpaceSettings;
    public boolean linkedTaskSchedulingEnabled;
    public boolean linkedTaskRunNowEnabled;

    public String siteStartPageUri;

    public SiteAdminSettingsViewModel() {
    }

    /**
     * Takes twenty-two positional arguments, many of them adjacent booleans, so a swapped pair
     * still compiles. Callers must follow this order, which is not the field order: userVisibility
     * comes before requestAccessEnabled here, but after siteCommentingSettings among the fields.
     */
    public SiteAdminSettingsViewModel(@JsonProperty("refreshTokenEnabled") boolean refreshTokenEnabled,
            @JsonProperty("notificationEnabled") boolean notificationEnabled,
            @JsonProperty("addSupportUserEnabled") boolean addSupportUserEnabled,
            @JsonProperty("remoteQueryingEnabled") boolean remoteQueryingEnabled,
            @JsonProperty("sheetImageEnabled") boolean sheetImageEnabled,
            @JsonProperty("mobileBiometricsEnabled") boolean mobileBiometricsEnabled,
            @JsonProperty("extractEncryptionMode") String extractEncryptionMode,
            @JsonProperty("derivedPermissionsEnabled") boolean derivedPermissionsEnabled,
            @JsonProperty("userVisibility") String userVisibility, @JsonProperty("requestAccessEnabled") boolean requestAccessEnabled,
            @JsonProperty("dataAlertsEnabled") boolean dataAlertsEnabled,
            @JsonProperty("siteCommentingSettings") SiteCommentSettingsViewModel siteCommentingSettings,
            @JsonProperty("vizRecommendationsEnabled") boolean vizRecommendationsEnabled,
            @JsonProperty("vizRecUsernameVisibilityEnabled") boolean vizRecUsernameVisibilityEnabled,
            @JsonProperty("askDataMode") String askDataMode, @JsonProperty("runNowEnabled") boolean runNowEnabled,
            @JsonProperty("siteNamedSharingSettings") SiteNamedSharingSettingsViewModel siteNamedSharingSettings,
            @JsonProperty("publicCollectionsEnabled") boolean publicCollectionsEnabled,
            @JsonProperty("sitePersonalSpaceSettings") SitePersonalSpaceSettingsViewModel sitePersonalSpaceSettings,
            @JsonProperty("siteStartPageUri") String siteStartPageUrl,
            @JsonProperty("linkedTaskSchedulingEnabled") boolean linkedTaskSchedulingEnabled,
            @JsonProperty("linkedTaskRunNowEnabled") boolean linkedTaskRunNowEnabled) {
        this.refreshTokenEnabled = refreshTokenEnabled;
        this.notificationEnabled = notificationEnabled;

        this.addSupportUserEnabled = addSupportUserEnabled;
        this.remoteQueryingEnabled = remoteQueryingEnabled;

        this.sheetImageEnabled = sheetImageEnabled;
        this.mobileBiometricsEnabled = mobileBiometricsEnabled;
        this.extractEncryptionMode = extractEncryptionMode;
        this.derivedPermissionsEnabled = derivedPermissionsEnabled;

        this.dataAlertsEnabled = dataAlertsEnabled;
        this.siteCommentingSettings = siteCommentingSettings;
        this.userVisibility = userVisibility;

        this.vizRecommendationsEnabled = vizRecommendationsEnabled;
        this.vizRecUsernameVisibilityEnabled = vizRecUsernameVisibilityEnabled;
        this.askDataMode = askDataMode;
        this.requestAccessEnabled = requestAccessEnabled;
        this.runNowEnabled = runNowEnabled;
        this.siteNamedSharingSettings = siteNamedSharingSettings;
        this.publicCollectionsEnabled = publicCollectionsEnabled;
        this.sitePersonalSpaceSettings = sitePersonalSpaceSettings;

        // Copies the Url-spelled parameter into the Uri-spelled field; renaming either side must
        // keep the @JsonProperty value "siteStartPageUri" so that JSON still binds.
        this.siteStartPageUri = siteStartPageUrl;

        this.linkedTaskSchedulingEnabled = linkedTaskSchedulingEnabled;
        this.linkedTaskRunNowEnabled = linkedTaskRunNowEnabled;

    }
}

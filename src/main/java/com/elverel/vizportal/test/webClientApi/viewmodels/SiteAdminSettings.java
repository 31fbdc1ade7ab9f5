/*
 * Holds a subset of site admin settings for JSON exchange, each public field bound by Jackson to
 * the key in the matching JsonFieldNames constant, and extends no other class.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SiteAdminSettings {

    public static class JsonFieldNames {
        public static final String DB_CONNECTIONS_WHITELIST_ENABLED = "liveDBConnectionsWhitelistEnabled";
        public static final String REFRESH_TOKEN_ENABLED = "refreshTokenEnabled";
        public static final String DATA_ALERTS_ENABLED = "dataAlertsEnabled";
        public static final String COMMENTING_SETTINGS = "siteCommentingSettings";
        public static final String SITE_NAMED_SHARING_SETTINGS = "siteNamedSharingSettings";
    }

    @JsonProperty(JsonFieldNames.DB_CONNECTIONS_WHITELIST_ENABLED)
    public boolean liveDBConnectionsWhitelistEnabled;

    @JsonProperty(JsonFieldNames.REFRESH_TOKEN_ENABLED)
    public boolean refreshTokenEnabled;

    @JsonProperty(JsonFieldNames.SITE_NAMED_SHARING_SETTINGS)
    public SiteNamedSharingSettingsViewModel siteNamedSharingSettings;


    /**
     * Boxed, so it stays null after the no-argument constructor or after reading a JSON body
     * without this key, while the two primitive flags above fall back to false.
     */
    @JsonProperty(JsonFieldNames.DATA_ALERTS_ENABLED)
    public Boolean dataAlertsEnabled;

    @JsonProperty(JsonFieldNames.COMMENTING_SETTINGS)
    public SiteCommentSettingsViewModel siteCommentingSettings;

    public SiteAdminSettings() {
    }

    /**
     * Parameter order differs from field order: the data-alerts flag comes third and the sharing
     * settings last. The primitive dataAlertsEnabled argument is boxed on assignment, so this
     * constructor never leaves that field null.
     */
    public SiteAdminSettings(boolean liveDBConnectionsWhitelistEnabled, boolean refreshTokenEnabled,
                             boolean dataAlertsEnabled, SiteCommentSettingsViewModel commentingSettings, SiteNamedSharingSettingsViewModel siteNamedSharingSettings) {
        this.liveDBConnectionsWhitelistEnabled = liveDBConnectionsWhitelistEnabled;
        this.refreshTokenEnabled = refreshTokenEnabled;
        this.dataAlertsEnabled = dataAlertsEnabled;
        this.siteCommentingSettings = commentingSettings;
        this.siteNamedSharingSettings = siteNamedSharingSettings;

    }
}

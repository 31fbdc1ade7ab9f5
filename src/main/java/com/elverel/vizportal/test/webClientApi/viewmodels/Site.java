/*
 * Describes a site as carried in JSON, with each public field bound by Jackson to the key in the
 * matching JsonFieldNames constant. The long constructor has no Jackson annotations, so Jackson
 * builds instances through the no-argument constructor and then sets fields, while test code can
 * use the long constructor to fill most fields at once. The status enum, a third-party
 * authentication state and a customization object are carried as typed values; the remaining
 * fields are strings, numbers or nullable Booleans.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Site {

    /**
     * Jackson matches enum constants by name, so the JSON must hold exactly "active", "suspended"
     * or "locked" in lower case; with default settings any other string makes reading throw.
     */
    public enum Status {
        active, suspended, locked
    }

    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String URL_NAME = "urlName";
        public static final String PREFIX = "prefix";
        public static final String STATUS = "status";
        public static final String STORAGE_QUOTA = "storageQuota";
        public static final String LUID = "luid";
        public static final String THIRD_PARTY_AUTH_STATE = "thirdPartyAuthState";
        public static final String ROLE = "role";
        public static final String LOGOUT_ENABLED = "logoutEnabled";
        public static final String LIVE_DB_AVAILABLE = "liveDBAvailable";
        public static final String CUSTOMIZATION = "customization";
        public static final String CATALOGING_ON_SITE_ENABLED = "catalogingOnSiteEnabled";
        public static final String IS_VIRTUAL_CONNECTIONS_ENABLED = "isVirtualConnectionsEnabled";
        public static final String SCHEDULING_FLOWS_ENABLED = "schedulingFlowsEnabled";
    }

    @JsonProperty(JsonFieldNames.ID)
    public Integer id;

    @JsonProperty(JsonFieldNames.NAME)
    public String name;

    @JsonProperty(JsonFieldNames.URL_NAME)
    public String urlName;

    @JsonProperty(JsonFieldNames.PREFIX)
    public String prefix;

    @JsonProperty(JsonFieldNames.STATUS)
    public Status status;

    @JsonProperty(JsonFieldNames.STORAGE_QUOTA)
    public Long storageQuota;

    @JsonProperty(JsonFieldNames.LUID)
    public String luid;

    @JsonProperty(JsonFieldNames.THIRD_PARTY_AUTH_STATE)
    public SiteThirdPartyAuthenticationState thirdPartyAuthState;

    @JsonProperty(JsonFieldNames.ROLE)
    public String role;

    /**
     * The Java names of this field and the next carry an "is" prefix, but their JSON keys are
     * "logoutEnabled" and "liveDBAvailable".
     */
    @JsonProperty(JsonFieldNames.LOGOUT_ENABLED)
    public Boolean isLogoutEnabled;

    @JsonProperty(JsonFieldNames.LIVE_DB_AVAILABLE)
    public Boolean isLiveDBAvailable;

    @JsonProperty(JsonFieldNames.CUSTOMIZATION)
    public CustomizationViewModel customization;

    @JsonProperty(JsonFieldNames.CATALOGING_ON_SITE_ENABLED)
    public Boolean catalogingOnSiteEnabled;

    @JsonProperty(JsonFieldNames.IS_VIRTUAL_CONNECTIONS_ENABLED)
    public Boolean isVirtualConnectionsEnabled;

    @JsonProperty(JsonFieldNames.SCHEDULING_FLOWS_ENABLED)
    public Boolean schedulingFlowsEnabled;

    public Site() {
    }

    /**
     * Sets twelve of the fifteen fields; catalogingOnSiteEnabled, isVirtualConnectionsEnabled and
     * schedulingFlowsEnabled stay null and must be assigned afterwards when a test needs them.
     */
    public Site(Integer id, String name, String urlName, String prefix, Status status,
            Long storageQuota, String luid, SiteThirdPartyAuthenticationState thirdPartyAuthState,
            String role, Boolean isLogoutEnabled, Boolean isLiveDBAvailable,
            CustomizationViewModel customization) {
        this.id = id;
        this.name = name;
        this.urlName = urlName;
        this.prefix = prefix;
        this.status = status;
        this.role = role;
        this.storageQuota = storageQuota;
        this.luid = luid;
        this.thirdPartyAuthState = thirdPartyAuthState;
        this.isLogoutEnabled = isLogoutEnabled;
        this.isLiveDBAvailable = isLiveDBAvailable;
        this.customization = customization;
    }
}

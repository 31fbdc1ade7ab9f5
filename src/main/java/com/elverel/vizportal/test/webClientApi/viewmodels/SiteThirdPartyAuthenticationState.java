package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents the aggregated state of third party authentication for a given site.
 */
public class SiteThirdPartyAuthenticationState {
    /**
     * These are the JSON keys. The fields isEnabled and isServerEnabled are mapped by their
     * annotations to "enabled" and "serverEnabled". All three fields are Boolean, so an absent key
     * leaves null.
     */
    public static class JsonFieldNames {
        public static final String ENABLED = "enabled";
        public static final String SERVER_ENABLED = "serverEnabled";
        public static final String HAS_THIRD_PARTY_AUTHENTICATED_USERS = "hasThirdPartyAuthenticatedUsers";
    }

    /**
     * Whether or not third party authentication providers are enabled for the site
     */
    @JsonProperty(JsonFieldNames.ENABLED)
    public Boolean isEnabled;

    /**
     * Whether or not third party authentication providers are enabled at the server level.
     */
    @JsonProperty(JsonFieldNames.SERVER_ENABLED)
    public Boolean isServerEnabled;

    /**
     * Whether the site has any users with third party authentication for any provider on the server.
     */
    @JsonProperty(JsonFieldNames.HAS_THIRD_PARTY_AUTHENTICATED_USERS)
    public Boolean hasThirdPartyAuthenticatedUsers;
}

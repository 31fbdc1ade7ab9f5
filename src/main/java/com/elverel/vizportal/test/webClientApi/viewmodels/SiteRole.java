/*
 * Pairs a site id with a role on that site for JSON exchange, plus a site name that is kept only
 * on the Java side.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents an association between a site and a site role.
 */
public class SiteRole extends ViewModel {
    public static class JsonFieldNames {
        public final static String SITE_ID = "siteId";
        public final static String SITE_ROLE = "siteRole";
    }

    @JsonProperty(JsonFieldNames.SITE_ID)
    public String siteId;

    @JsonProperty(JsonFieldNames.SITE_ROLE)
    public User.SiteRole siteRole;

    /**
     * Excluded from JSON in both directions, so code must fill it after deserialization.
     */
    @JsonIgnore
    public String siteName;
}

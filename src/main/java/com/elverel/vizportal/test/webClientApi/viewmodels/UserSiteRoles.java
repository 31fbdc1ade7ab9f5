/*
 * Pairs a numeric user id with a list of the package's SiteRole type, which is a separate type
 * from the User.SiteRole enum, each read through its own mappings.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UserSiteRoles extends ViewModel {
    @JsonProperty(JsonFieldNames.ID)
    public Integer id;
    @JsonProperty(JsonFieldNames.SITES)
    public List<SiteRole> sites;

    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String SITES = "sites";
    }
}

/*
 * Lists users with their per-site roles, each entry a UserSiteRoles read from the key users.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UserSiteRoleListViewModel extends ErrorListViewModel {
    @JsonProperty(JsonFieldNames.USERS)
    public List<UserSiteRoles> users;

    public static class JsonFieldNames {
        public static final String USERS = "users";
    }
}

/*
 * Binds explicit permission entries with the users and groups they refer to, plus a map of source
 * authorizables keyed by integer id.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class ExplicitPermissionListViewModel extends ErrorListViewModel {
    public static class JsonFieldNames {
        public static final String PERMISSIONS = "permissions";
        public static final String USERS = "users";
        public static final String GROUPS = "groups";
        public static final String SOURCE_AUTHORIZABLE_BY_ID = "sourceAuthorizableById";
    }

    @JsonProperty(JsonFieldNames.PERMISSIONS)
    public List<AuthorizableGranteePermissionViewModel> permissions;

    @JsonProperty(JsonFieldNames.USERS)
    public List<User> users;

    @JsonProperty(JsonFieldNames.GROUPS)
    public List<Group> groups;

    /**
     * JSON object keys are strings, so Jackson converts each key, for example "42", into Integer
     * 42.
     */
    @JsonProperty(JsonFieldNames.SOURCE_AUTHORIZABLE_BY_ID)
    public Map<Integer, SourceAuthorizableViewModel> sourceAuthorizableById;
}

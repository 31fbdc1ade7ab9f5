/*
 * Lists which actions are allowed on a data role as Boolean flags keyed del and setPermissions. A
 * null flag means the key was absent or null.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DataRoleActionsViewModel extends ErrorListViewModel {
    @JsonProperty(JsonFieldNames.DEL ) public  Boolean del;
    @JsonProperty(JsonFieldNames.SET_PERMISSIONS ) public  Boolean setPermissions;

    public static class JsonFieldNames {
        public static final String DEL = "del";
        public static final String SET_PERMISSIONS = "setPermissions";
    }
}

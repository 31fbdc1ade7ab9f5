/*
 * Binds the "permissions" array of effective permission entries, plus the inherited errors list.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class EffectivePermissionListViewModel extends ErrorListViewModel {
    public static class JsonFieldNames {
        public static final String PERMISSIONS = "permissions";
    }

    @JsonProperty(JsonFieldNames.PERMISSIONS)
    public List<AuthorizableGranteePermissionViewModel> permissions;
}

/*
 * Binds a user JSON object to public fields under the key names held in JsonFieldNames; as a
 * ViewModel subclass it can be built through ViewModel.create, which skips keys that have no
 * matching field.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserViewModel extends ViewModel {

    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String DISPLAY_NAME = "displayName";
        public static final String USERNAME = "username";
        public static final String DOMAIN_NAME = "domainName";
        public static final String HAS_SERVER_DISPLAY = "hasServerDisplay";
    }

    @JsonProperty(JsonFieldNames.ID)
    public String id;

    @JsonProperty(JsonFieldNames.DISPLAY_NAME)
    public String displayName;

    @JsonProperty(JsonFieldNames.USERNAME)
    public String username;

    @JsonProperty(JsonFieldNames.DOMAIN_NAME)
    public String domainName;

    /**
     * Boxed Boolean, so a response without this key leaves it null rather than false.
     */
    @JsonProperty(JsonFieldNames.HAS_SERVER_DISPLAY)
    public Boolean hasServerDisplay;
}

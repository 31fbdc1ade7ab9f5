package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A sharer whose user account no longer exists.
 */
public class ShareDeletedSharerViewModel {
    public static class JsonFieldNames {
        public static final String ID = "id";
    }

    @JsonProperty(JsonFieldNames.ID) public Integer id;
}

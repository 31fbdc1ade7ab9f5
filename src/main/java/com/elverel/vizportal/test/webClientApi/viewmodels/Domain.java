/*
 * Jackson binds one domain entry to these public fields, using the JSON keys in JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A user's directory domain.
 */
public class Domain {
    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String FAMILY = "family";
    }

    /**
     * Integer rather than int, so an absent id stays null.
     */
    @JsonProperty(JsonFieldNames.ID) public Integer id;
    @JsonProperty(JsonFieldNames.NAME) public String name;
    @JsonProperty(JsonFieldNames.FAMILY) public String family;
}

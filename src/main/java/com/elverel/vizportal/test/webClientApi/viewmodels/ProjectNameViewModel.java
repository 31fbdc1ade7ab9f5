package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A project's id and name, as joined into content lists.
 */
public class ProjectNameViewModel {
    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String NAME = "name";
    }

    @JsonProperty(JsonFieldNames.ID) public Integer id;
    @JsonProperty(JsonFieldNames.NAME) public String name;
}

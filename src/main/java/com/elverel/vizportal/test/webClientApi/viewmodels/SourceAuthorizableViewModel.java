/*
 * Jackson fills the id, name and type of the permission source from the JSON keys listed in
 * JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The item an explicit permission is inherited from.
 */
public class SourceAuthorizableViewModel {
    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String TYPE = "type";
    }

    /**
     * Integer, so an absent id stays null instead of 0.
     */
    @JsonProperty(JsonFieldNames.ID) public Integer id;
    @JsonProperty(JsonFieldNames.NAME) public String name;
    @JsonProperty(JsonFieldNames.TYPE) public String type;
}

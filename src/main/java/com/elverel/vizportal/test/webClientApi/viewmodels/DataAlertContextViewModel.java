package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The view a data alert watches: its type, name and path.
 */
public class DataAlertContextViewModel {
    public static class JsonFieldNames {
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String PATH = "path";
    }

    @JsonProperty(JsonFieldNames.TYPE) public String type;
    @JsonProperty(JsonFieldNames.NAME) public String name;
    @JsonProperty(JsonFieldNames.PATH) public String path;
}

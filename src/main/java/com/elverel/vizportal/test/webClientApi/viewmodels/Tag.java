/*
 * Adds a tag name, read from the JSON key name, to the fields inherited from Resource; its key
 * constants extend Resource's.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Tag extends Resource {

    @JsonProperty(JsonFieldNames.NAME)
    public String tagName;

    public static class JsonFieldNames extends Resource.JsonFieldNames {
        public static final String NAME = "name";
    }
}

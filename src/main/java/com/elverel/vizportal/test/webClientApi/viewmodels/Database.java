/*
 * Adds a description to the Resource fields and reuses Resource's key constants by extending
 * Resource.JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Database extends Resource {

    @JsonProperty(JsonFieldNames.DESCRIPTION ) public  String description;

    public static class JsonFieldNames extends Resource.JsonFieldNames {
        public static final String DESCRIPTION = "description";
    }
}

package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Data Transfer Object for specifying sort order of data requested in REST
 * web client calls.
 */
public class SortOrderClause {
    public static class JsonFieldNames {
        public final static String FIELD = "field";
        public final static String ASCENDING = "ascending";
    }

    @JsonProperty(JsonFieldNames.FIELD)
    public String field;

    /**
     * ascending is boxed and may be null. Unboxing it into a boolean throws NullPointerException.
     */
    @JsonProperty(JsonFieldNames.ASCENDING)
    public Boolean ascending;

    public SortOrderClause() {
        // For json deserialization
    }

    public SortOrderClause(final String field, final Boolean ascending) {
        this.field = field;
        this.ascending = ascending;
    }
}

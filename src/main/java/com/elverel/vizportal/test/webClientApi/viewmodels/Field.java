/*
 * Jackson-mapped entry holding a value, a count and a label, all as strings; the nested constants
 * supply the JSON property names that the field annotations use.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Field {
    public static class JsonFieldNames {
        public static final String VALUE = "value";
        public static final String COUNT = "count";
        public static final String LABEL = "label";
    }

    public Field() {

    }

    @JsonProperty(JsonFieldNames.VALUE)
    public String value;

    @JsonProperty(JsonFieldNames.COUNT)
    public String count;

    @JsonProperty(JsonFieldNames.LABEL)
    public String label;
}

/*
 * Binds a version split into patch, major and minor parts, each kept as a string rather than a
 * number.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ExternalVersionViewModel {
    /**
     * The order of the constants does not matter, because JSON keys are matched by name.
     */
    public static class JsonFieldNames {
        public static final String PATCH = "patch";
        public static final String MAJOR = "major";
        public static final String MINOR = "minor";
    }

    @JsonProperty(JsonFieldNames.PATCH)
    public String patch;

    @JsonProperty(JsonFieldNames.MAJOR)
    public String major;

    @JsonProperty(JsonFieldNames.MINOR)
    public String minor;
}

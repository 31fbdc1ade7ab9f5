package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of a response's errors list. It shadows java.lang.Error inside this package.
 */
public class Error {
    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String CODE = "code";
        public static final String MESSAGE = "message";
    }

    @JsonProperty(JsonFieldNames.ID) public String id;
    @JsonProperty(JsonFieldNames.CODE) public String code;
    @JsonProperty(JsonFieldNames.MESSAGE) public String message;
}

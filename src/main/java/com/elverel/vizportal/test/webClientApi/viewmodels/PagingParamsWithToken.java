/*
 * Pages by a token and a size instead of a start index, and renders both as JSON text through
 * toString with one static ObjectMapper.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * This class is a POJO used to mirror a JSON view of the pagination information for query results
 */
public class PagingParamsWithToken {
    public static class JsonFieldNames {
        public static final String TOKEN = "token";
        public static final String SIZE = "size";
    }

    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    @JsonProperty(value = JsonFieldNames.TOKEN)
    public String token;
    @JsonProperty(value = JsonFieldNames.SIZE)
    public Integer size;

    /**
     * Default constructor.
     */
    public PagingParamsWithToken() {
    }

    /**
     * Both values are stored as given; the default mapper writes a null token or size as JSON null
     * rather than omitting it.
     */
    public PagingParamsWithToken(String token, Integer size) {
        this.token = token;
        this.size = size;
    }

    @Override
    public String toString() {
        try {
            // Checked serialization errors are rethrown as RuntimeException so that toString keeps
            // its signature.
            return JSON_MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
}

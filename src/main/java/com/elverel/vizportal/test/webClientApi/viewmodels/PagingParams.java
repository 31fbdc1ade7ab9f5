/*
 * Holds a start index and a page size for paged queries and turns them into JSON text through
 * toString, using one static ObjectMapper shared by all instances.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * This class is a POJO used to mirror a JSON view of the pagination information for query results
 */
public class PagingParams {
    public static class JsonFieldNames {
        public static final String START_INDEX = "startIndex";
        public static final String MAX_ITEMS = "maxItems";
    }

    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    @JsonProperty(value = JsonFieldNames.START_INDEX)
    public Integer startIndex;
    @JsonProperty(value = JsonFieldNames.MAX_ITEMS)
    public Integer maxItems;

    /**
     * Default constructor.
     */
    public PagingParams() {
    }

    /**
     * Either value may be null; the default mapper then writes it as JSON null rather than leaving
     * the key out.
     */
    public PagingParams(Integer startIndex, Integer maxItems) {
        this.startIndex = startIndex;
        this.maxItems = maxItems;
    }

    @Override
    public String toString() {
        // A JsonProcessingException is wrapped in a RuntimeException because toString cannot throw
        // checked exceptions.
        try {
            return JSON_MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new RuntimeException(e);
        }
    }
}

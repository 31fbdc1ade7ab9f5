/*
 * Jackson maps a flow's JSON object onto these public fields, keyed by the names in
 * JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A flow item of getFlows.
 */
public class FlowViewModel {
    /**
     * Each constant is the JSON key of one field.
     */
    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String DESCRIPTION = "description";
        public static final String PROJECT_ID = "projectId";
        public static final String OWNER_ID = "ownerId";
    }

    /**
     * The ids are Integer, so a key missing from the reply leaves null instead of 0.
     */
    @JsonProperty(JsonFieldNames.ID) public Integer id;
    @JsonProperty(JsonFieldNames.NAME) public String name;
    @JsonProperty(JsonFieldNames.DESCRIPTION) public String description;
    @JsonProperty(JsonFieldNames.PROJECT_ID) public Integer projectId;
    @JsonProperty(JsonFieldNames.OWNER_ID) public Integer ownerId;
}

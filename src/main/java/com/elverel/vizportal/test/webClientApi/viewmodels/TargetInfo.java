/*
 * Describes a target by id, type and URL for JSON exchange, in addition to Resource's fields.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TargetInfo extends Resource {

    @JsonProperty(JsonFieldNames.ID)
    public String id;
    /**
     * Typed as Object, so Jackson keeps whatever JSON shape arrives: string, number, map or list.
     */
    @JsonProperty(JsonFieldNames.TARGET_TYPE)
    public Object targetType;
    @JsonProperty(JsonFieldNames.TARGET_URL)
    public String targetUrl;

    /**
     * Unlike Tag's constants, these do not extend Resource.JsonFieldNames.
     */
    public static class JsonFieldNames {

        public static final String TARGET_URL = "targetUrl";
        public static final String TARGET_TYPE = "targetType";
        public static final String ID = "id";
    }

    public TargetInfo() {
    }

    public TargetInfo(String id, Object targetType, String targetUrl) {
        this.id = id;
        this.targetType = targetType;
        this.targetUrl = targetUrl;
    }
}

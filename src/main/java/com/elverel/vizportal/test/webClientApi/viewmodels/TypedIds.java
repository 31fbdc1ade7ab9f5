/*
 * Groups many numeric ids under one TypedIdType, as a list form of TypedId; the ids keep their
 * JSON order.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TypedIds extends ViewModel {

    @JsonProperty(JsonFieldNames.TYPE)
    public TypedId.TypedIdType type;
    @JsonProperty(JsonFieldNames.IDS)
    public List<Integer> ids;

    public static class JsonFieldNames {
        public static final String TYPE = "type";
        public static final String IDS = "ids";
    }
}

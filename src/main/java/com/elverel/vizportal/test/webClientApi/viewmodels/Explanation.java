/*
 * Binds an explanation: a collection of user ids and a kind that is read through ExplanationKind's
 * JSON strings.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;

public class Explanation {
    public static class JsonFieldNames{
        public static final String USERIDS = "userIds";
        public static final String TYPE    = "type";
    }

    @JsonProperty( JsonFieldNames.USERIDS )
    public Collection<Integer> userIds;

    @JsonProperty( JsonFieldNames.TYPE )
    public ExplanationKind type;
}

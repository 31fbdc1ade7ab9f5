/*
 * Binds a ranked relevance response: a type, a uuid and the ranked items, plus the inherited
 * errors list.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DatasourceRelevanceListViewModel extends ErrorListViewModel {

    @JsonProperty( "type" )
    public String type;

    @JsonProperty( "uuid" )
    public String uuid;

    @JsonProperty( "rankedItems" )
    public List< DatasourceRelevanceViewModel > rankedItems;

    /**
     * The annotations above repeat these strings as literals, so editing a constant here does not
     * change the JSON mapping.
     */
    public static class JsonFieldNames {
        public static final String TYPE   = "type";
        public static final String UUID   = "uuid";
        public static final String RANKED_ITEMS   = "rankedItems";
    }
}

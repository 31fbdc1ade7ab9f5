/*
 * Wraps a list of table entries that arrive under the JSON key "tablesViewModel".
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DatasourceTableListViewModel extends ErrorListViewModel {

    /**
     * The JSON key is singular-looking "tablesViewModel", while the Java field is tableViewModels.
     */
    @JsonProperty( JsonFieldNames.TABLES_VIEW_MODEL )
    public List< DatasourceTableViewModel > tableViewModels;

    public static class JsonFieldNames {
        public static final String TABLES_VIEW_MODEL = "tablesViewModel";
    }
}

/*
 * Wraps a list of field use counts read from the JSON key fields, not from a key matching the
 * field name, alongside what ErrorListViewModel holds.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DatasourceFieldUseCountListViewModel extends ErrorListViewModel {
    @JsonProperty(JsonFieldNames.FIELDS )
    public List<DatasourceFieldUseCountViewModel> fieldUseCounts;

    public DatasourceFieldUseCountListViewModel() {
    }

    /**
     * Stores the caller's list by reference, without copying.
     */
    public DatasourceFieldUseCountListViewModel(List<DatasourceFieldUseCountViewModel> fieldCounts) {
        this.fieldUseCounts = fieldCounts;
    }

    public static class JsonFieldNames {
        public static final String FIELDS           = "fields";
    }
}

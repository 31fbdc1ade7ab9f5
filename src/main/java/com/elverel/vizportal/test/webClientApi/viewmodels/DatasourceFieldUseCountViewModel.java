/*
 * Binds a field name and a use count to JSON. The name travels under the key name rather than
 * fieldName, and the count uses useCount.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a field's name and its use count.
 */
public class DatasourceFieldUseCountViewModel extends ViewModel {

    @JsonProperty(JsonFieldNames.FIELD_NAME) public String fieldName;
    @JsonProperty(JsonFieldNames.USE_COUNT) public Integer useCount;

    public static class JsonFieldNames {
        public static final String FIELD_NAME       = "name";
        public static final String USE_COUNT        = "useCount";
    }

    public DatasourceFieldUseCountViewModel() {
    }

    /**
     * The name argument goes into fieldName, and a null useCount is kept as null.
     */
    public DatasourceFieldUseCountViewModel(String name, Integer useCount) {
        fieldName = name;
        this.useCount = useCount;
    }
}

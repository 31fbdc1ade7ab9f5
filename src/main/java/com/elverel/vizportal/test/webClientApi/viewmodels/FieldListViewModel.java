/*
 * Jackson-mapped page of Field entries that adds a total count and a more-items flag to the error
 * list inherited from ErrorListViewModel. The nested constants name the JSON properties.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class FieldListViewModel extends ErrorListViewModel {
    public static class JsonFieldNames {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String MORE_ITEMS = "moreItems";
        public static final String FIELD_VALUES = "fieldValues";

    }

    public FieldListViewModel() {
    }

    /**
     * Stores the given list reference as is, with no copy; totalCount may be null because it is
     * boxed.
     */
    public FieldListViewModel(Integer totalCount, boolean moreItems, List<Field> fieldValues) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.fieldValues = fieldValues;
    }

    @JsonProperty(JsonFieldNames.TOTAL_COUNT)
    public Integer totalCount;

    /**
     * Being primitive, moreItems reads as false when the JSON omits it.
     */
    @JsonProperty(JsonFieldNames.MORE_ITEMS)
    public boolean moreItems;

    @JsonProperty(JsonFieldNames.FIELD_VALUES)
    public List<Field> fieldValues;
}

/*
 * Holds one page of a content listing read from JSON: a total count, a more-items flag and the
 * content items, on top of whatever ErrorListViewModel carries.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class CrassContentListViewModel extends ErrorListViewModel {

    /**
     * The count and the flag are declared as String, not as the Integer and boolean used by the
     * other list models here.
     */
    @JsonProperty(JsonFieldNames.TOTAL_COUNT)        public String totalCount;
    @JsonProperty(JsonFieldNames.MORE_ITEMS)         public String moreItems;
    @JsonProperty(JsonFieldNames.CONTENT)            public List<CrassContent> content;


    public static class JsonFieldNames
    {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String MORE_ITEMS = "moreItems";
        public static final String CONTENT = "content";
    }

}

/*
 * Holds a page of databases with a total count and a more-items flag, beside what
 * ErrorListViewModel carries.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DatabaseListViewModel extends ErrorListViewModel
{

    @JsonProperty(JsonFieldNames.TOTAL_COUNT) public Integer totalCount;
    @JsonProperty(JsonFieldNames.MORE_ITEMS) public Boolean moreItems;
    @JsonProperty(JsonFieldNames.DATABASES) public List<Database> databases;

    public static class JsonFieldNames {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String MORE_ITEMS = "moreItems";
        public static final String DATABASES = "databases";
    }

    public DatabaseListViewModel()
    {

    }

    /**
     * The boolean argument is boxed into the Boolean field. An instance built here therefore never
     * has a null moreItems, unlike one read from JSON without that key.
     */
    public DatabaseListViewModel(Integer totalCount, boolean moreItems, List<Database> databases)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.databases = databases;
    }
}

/*
 * Holds one batch of sites with a total count and a moreItems flag, on top of what
 * ErrorListViewModel provides, each bound by Jackson to the key in JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SiteListViewModel extends ErrorListViewModel {
    public static class JsonFieldNames {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String MORE_ITEMS = "moreItems";
        public static final String SITES = "sites";
    }

    /**
     * Boxed, so it can be null when the key is absent, while moreItems, a primitive, defaults to
     * false; nothing here ties this count to the size of the sites list.
     */
    @JsonProperty(JsonFieldNames.TOTAL_COUNT)
    public Integer totalCount;

    @JsonProperty(JsonFieldNames.MORE_ITEMS)
    public boolean moreItems;

    @JsonProperty(JsonFieldNames.SITES)
    public List<SiteViewModel> sites;

    public SiteListViewModel() { }

    public SiteListViewModel(Integer totalCount, boolean moreItems, List<SiteViewModel> sites) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.sites = sites;
    }
}

/*
 * Holds one page of tags from a JSON list response, with counts and a flag for further pages; each
 * Tag is read through its own mappings.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TagListViewModel extends ErrorListViewModel {

    @JsonProperty(JsonFieldNames.TOTAL_COUNT)
    public Integer totalCount;
    /**
     * Primitive boolean, so a response without moreItems reads as false, not null.
     */
    @JsonProperty(JsonFieldNames.MORE_ITEMS)
    public boolean moreItems;
    @JsonProperty(JsonFieldNames.TAG_COUNT)
    public Integer tagCount;
    @JsonProperty(JsonFieldNames.TAGS)
    public List<Tag> tags;

    public static class JsonFieldNames {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String MORE_ITEMS = "moreItems";
        public static final String TAG_COUNT = "tagCount";
        public static final String TAGS = "tags";
    }

    public TagListViewModel() {
    }

    /**
     * Stores the given list reference as passed, so later changes to that list show through here.
     */
    public TagListViewModel(Integer totalCount, boolean moreItems, Integer tagCount, List<Tag> tags) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.tagCount = tagCount;
        this.tags = tags;
    }
}

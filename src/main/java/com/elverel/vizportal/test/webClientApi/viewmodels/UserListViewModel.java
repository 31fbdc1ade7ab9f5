/*
 * Holds one page of users from a JSON list response, with a total count, a flag for further pages
 * and a separate list of ResultInfo entries read from the key results.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UserListViewModel extends ErrorListViewModel {

    @JsonProperty(JsonFieldNames.TOTAL_COUNT)
    public Integer totalCount;
    /**
     * Boxed here, unlike in TagListViewModel, so a missing key reads as null; the constructor's
     * primitive argument is boxed and so never null.
     */
    @JsonProperty(JsonFieldNames.MORE_ITEMS)
    public Boolean moreItems;
    @JsonProperty(JsonFieldNames.USERS)
    public List<User> users;
    @JsonProperty(JsonFieldNames.RESULTS)
    public List<ResultInfo> results;

    public static class JsonFieldNames {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String MORE_ITEMS = "moreItems";
        public static final String USERS = "users";
        public static final String RESULTS = "results";
    }

    public UserListViewModel() {
    }

    /**
     * Stores the list references as passed, without copying.
     */
    public UserListViewModel(Integer totalCount, boolean moreItems, List<User> users, List<ResultInfo> results) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.users = users;
        this.results = results;
    }
}

/*
 * Links one user to one group by string ids in JSON.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserGroupMapViewModel extends ErrorListViewModel {
    @JsonProperty(JsonFieldNames.USER_ID)
    public String userId;
    @JsonProperty(JsonFieldNames.GROUP_ID)
    public String groupId;

    public static class JsonFieldNames {
        public static final String USER_ID = "userId";
        public static final String GROUP_ID = "groupId";
    }

    public UserGroupMapViewModel() {
    }

    /**
     * Stores both ids as given, with no format or null check.
     */
    public UserGroupMapViewModel(String userId, String groupId) {
        this.userId = userId;
        this.groupId = groupId;
    }
}

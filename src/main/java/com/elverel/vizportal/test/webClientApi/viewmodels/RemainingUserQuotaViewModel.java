/*
 * Carries the number of users remaining in a quota, null when the key is absent.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RemainingUserQuotaViewModel extends ErrorListViewModel {
    public static class JsonFieldNames {
        public static final String USERS_REMAINING = "usersRemaining";
    }
    @JsonProperty(JsonFieldNames.USERS_REMAINING) public Integer usersRemaining;
}

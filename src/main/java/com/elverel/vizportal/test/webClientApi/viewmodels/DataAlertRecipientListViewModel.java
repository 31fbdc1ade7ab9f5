/*
 * Holds a page of alert recipients as users, with a total count and a more-items flag, beside what
 * ErrorListViewModel carries. The no-argument constructor serves Jackson, and the other builds an
 * instance in code.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DataAlertRecipientListViewModel extends ErrorListViewModel {

    @JsonProperty(JsonFieldNames.TOTAL_COUNT) public Integer totalCount;
    /**
     * A missing moreItems key leaves false, and a missing totalCount leaves null.
     */
    @JsonProperty(JsonFieldNames.MORE_ITEMS)  public boolean moreItems;
    @JsonProperty(JsonFieldNames.USERS)       public List<UserViewModel> users;

    public DataAlertRecipientListViewModel()
    {
    }

    public DataAlertRecipientListViewModel(Integer totalCount, boolean moreItems, List<UserViewModel> users) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.users = users;
    }


    public static class JsonFieldNames {
        public static final String TOTAL_COUNT      = "totalCount" ;
        public static final String MORE_ITEMS       = "moreItems" ;
        public static final String USERS            = "users";
    }
}

/*
 * Holds a page of data alerts as JSON: a total count, a flag for further items, the alerts and a
 * list of users, on top of what ErrorListViewModel carries. The users arrive as a separate list.
 * Reading the JSON never fills DataAlert.user, because that field is ignored.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DataAlertListViewModel extends ErrorListViewModel {
    @JsonProperty(JsonFieldNames.TOTAL_COUNT)   public Integer totalCount;
    /**
     * moreItems is primitive, so a missing key reads as false. totalCount is Integer and stays
     * null.
     */
    @JsonProperty(JsonFieldNames.MORE_ITEMS)    public boolean moreItems;
    @JsonProperty(JsonFieldNames.DATA_ALERTS)   public List<DataAlert> dataAlerts;
    @JsonProperty(JsonFieldNames.USERS)         public List<com.elverel.vizportal.test.webClientApi.viewmodels.User> users;

    public DataAlertListViewModel() {
    }

    /**
     * Both lists are stored by reference, without copying.
     */
    public DataAlertListViewModel(Integer totalCount, boolean moreItems, List<DataAlert> dataAlerts,
                                  List<com.elverel.vizportal.test.webClientApi.viewmodels.User> users) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.dataAlerts = dataAlerts;
        this.users = users;
    }

    public static class JsonFieldNames {
        public static final String TOTAL_COUNT          = "totalCount" ;
        public static final String MORE_ITEMS           = "moreItems" ;
        public static final String DATA_ALERTS          = "dataAlerts";
        public static final String USERS                = "users";
    }
}

/*
 * Carries one page of remote refresh schedules with a total count and a more-items flag.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class RemoteRefreshScheduleListViewModel extends ErrorListViewModel {
    @JsonProperty("totalCount")
    public Integer totalCount;
    /**
     * A primitive boolean, so an absent key reads as false.
     */
    @JsonProperty("moreItems")
    public boolean moreItems;
    @JsonProperty("schedules")
    public List<RemoteRefreshScheduleViewModel> schedules;

    public RemoteRefreshScheduleListViewModel() {
    }

    /**
     * Stores the schedule list reference as given, without copying it.
     */
    public RemoteRefreshScheduleListViewModel(Integer totalCount, boolean moreItems, List<RemoteRefreshScheduleViewModel> schedules) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.schedules = schedules;
    }
}

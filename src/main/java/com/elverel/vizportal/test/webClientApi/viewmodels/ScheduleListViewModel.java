/*
 * One page of schedules from a list response: the schedules, a total count and whether more items
 * remain, on top of ErrorListViewModel.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ScheduleListViewModel extends ErrorListViewModel{

  public ScheduleListViewModel() {
  }

  public ScheduleListViewModel(Integer totalCount, boolean moreItems, List<ScheduleViewModel> schedules) {
    this.totalCount = totalCount;
    this.moreItems = moreItems;
    this.schedules = schedules;
  }
  /**
   * Nothing ties totalCount to schedules.size(); it may be null, while moreItems is a primitive
   * and reads false when absent.
   */
  @JsonProperty("totalCount")
  public Integer totalCount;

  @JsonProperty("moreItems")
  public boolean moreItems;

  @JsonProperty("schedules")
  public List<ScheduleViewModel> schedules;

  public static class JsonFieldNames {
    public static final String TOTAL_COUNT = "totalCount";
    public static final String MORE_ITEMS = "moreItems";
    public static final String SCHEDULES = "schedules";
  }
}

/*
 * Pairs a schedule type string with its ScheduleDetails for Jackson mapping; the constructor takes
 * the details first and the type second.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ScheduleFrequencyViewModel {
  public ScheduleFrequencyViewModel() {
  }

  /**
   * The details object is kept by reference, so edits made to it elsewhere also show here.
   */
  public ScheduleFrequencyViewModel(ScheduleDetails scheduleDetails, String scheduleType) {
    this.scheduleType = scheduleType;
    this.scheduleDetails = scheduleDetails;
  }

  @JsonProperty("scheduleDetails")
  public ScheduleDetails scheduleDetails;

  @JsonProperty("scheduleType")
  public String scheduleType;

  public static class JsonFieldNames {
    public static final String SCHEDULE_DETAILS = "scheduleDetails";
    public static final String SCHEDULE_TYPE = "scheduleType";
  }
}

/*
 * Carries a scheduled action, a schedule type and ScheduleDetails as a Jackson view model, and
 * unlike its sibling classes it has no field-name constants.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SelfServiceScheduleViewModel extends ViewModel {
  public SelfServiceScheduleViewModel() {
  }

  public SelfServiceScheduleViewModel(String scheduledAction, String scheduleType, ScheduleDetails scheduleDetails) {
    this.scheduledAction = scheduledAction;
    this.scheduleType = scheduleType;
    this.scheduleDetails = scheduleDetails;
  }

  /**
   * No name is given, so the JSON property name comes from the field, scheduledAction.
   */
  @JsonProperty(required = true)
  public String scheduledAction;

  @JsonProperty("scheduleType")
  public String scheduleType;

  @JsonProperty("scheduleDetails")
  public ScheduleDetails scheduleDetails;
}

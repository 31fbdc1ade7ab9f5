/*
 * One schedule as JSON: id, name, action, priority, parallel flag, type, task count, next run time
 * as text and nested ScheduleDetails, built by Jackson through the no-argument constructor or set
 * all at once by the full one.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ScheduleViewModel extends ErrorListViewModel{
  public ScheduleViewModel() {
  }

  /**
   * Each argument goes straight to its field; the details object is shared, not cloned, so clone
   * it first if the caller keeps editing its own copy.
   */
  public ScheduleViewModel(Integer id, String name, String scheduledAction, Integer priority, boolean parallel,
                           String scheduleType, Integer taskCount, String runNextAt, ScheduleDetails scheduleDetails
                           ) {
    this.id = id;
    this.name = name;
    this.scheduledAction=scheduledAction;
    this.priority = priority;
    this.parallel = parallel;
    this.scheduleType = scheduleType;
    this.taskCount = taskCount;
    this.runNextAt = runNextAt;
    this.scheduleDetails = scheduleDetails;
  }
  @JsonProperty("id")
  public Integer id;

  @JsonProperty("name")
  public String name;

  @JsonProperty("scheduledAction")
  public String scheduledAction;

  @JsonProperty("priority")
  public Integer priority;

  /**
   * parallel is a primitive and reads false when absent, unlike the nullable Integer and String
   * fields.
   */
  @JsonProperty("parallel")
  public boolean parallel;

  @JsonProperty("scheduleType")
  public String scheduleType;

  @JsonProperty("taskCount")
  public Integer taskCount;

  /**
   * runNextAt stays as the raw string from the JSON; no date parsing happens here.
   */
  @JsonProperty("runNextAt")
  public String runNextAt;

  @JsonProperty("scheduleDetails")
  public ScheduleDetails scheduleDetails;

  public static class JsonFieldNames {
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String SCHEDULED_ACTION = "scheduledAction";
    public static final String PRIORITY = "priority";
    public static final String PARALLEL = "parallel";
    public static final String SCHEDULE_TYPE = "scheduleType";
    public static final String TASK_COUNT = "taskCount";
    public static final String RUN_NEXT_AT = "runNextAt";
    public static final String SCHEDULE_DETAILS = "scheduleDetails";
  }
}

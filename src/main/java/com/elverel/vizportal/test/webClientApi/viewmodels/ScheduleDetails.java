/*
 * Describes when a schedule runs as a Jackson-mapped value: start and end times, a recurrence
 * interval in minutes, a day of month and a list of weekdays. equals and hashCode give value
 * equality over all five fields, and clone returns a copy whose weekday list can be changed
 * without touching the original.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ScheduleDetails implements Cloneable {
  public ScheduleDetails() {
  }

  /**
   * Every value is stored as given; unlike clone, this constructor keeps the caller's list
   * instance.
   */
  public ScheduleDetails(
      Integer startTime,
      Integer endTime,
      Integer recurrenceMinutes,
      String recurrenceDayOfMonth,
      List<String> recurrenceDaysOfWeek) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.recurrenceMinutes = recurrenceMinutes;
    this.recurrenceDayOfMonth = recurrenceDayOfMonth;
    this.recurrenceDaysOfWeek = recurrenceDaysOfWeek;
  }

  @JsonProperty("startTime")
  public Integer startTime;

  @JsonProperty("endTime")
  public Integer endTime;

  @JsonProperty("recurrenceMinutes")
  public Integer recurrenceMinutes;

  @JsonProperty("recurrenceDayOfMonth")
  public String recurrenceDayOfMonth;

  @JsonProperty("recurrenceDaysOfWeek")
  public List<String> recurrenceDaysOfWeek;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing exact classes instead of using instanceof means a subclass instance never equals a
    // plain ScheduleDetails, even with equal fields.
    if (o == null || getClass() != o.getClass()) return false;
    ScheduleDetails that = (ScheduleDetails) o;
    // List equality depends on order, so ["Monday","Tuesday"] and ["Tuesday","Monday"] count as
    // different schedules.
    return Objects.equals(startTime, that.startTime) &&
        Objects.equals(endTime, that.endTime) &&
        Objects.equals(recurrenceMinutes, that.recurrenceMinutes) &&
        Objects.equals(recurrenceDaysOfWeek, that.recurrenceDaysOfWeek) &&
        Objects.equals(recurrenceDayOfMonth, that.recurrenceDayOfMonth);
  }

  @Override
  public int hashCode() {

    // Hashes the same five fields that equals compares, so equal objects always get equal hash
    // codes.
    return Objects.hash(startTime, endTime, recurrenceMinutes, recurrenceDaysOfWeek, recurrenceDayOfMonth);
  }

  @Override
  // Copy constructor doesn't deep copy since the list contains only immutable objects (Strings)
  protected ScheduleDetails clone() {
    // Builds a fresh object instead of calling super.clone, so no CloneNotSupportedException can
    // arise; a null list stays null rather than becoming empty.
    return new ScheduleDetails(startTime, endTime, recurrenceMinutes, recurrenceDayOfMonth,
        recurrenceDaysOfWeek == null ? null : new ArrayList<>(recurrenceDaysOfWeek));
  }

  public static class JsonFieldNames {
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String RECURR_MIN = "recurrenceMinutes";
    public static final String RECURR_DAY_OF_MON = "recurrenceDayOfMonth";
    public static final String RECURR_DAYS_OF_WEEK = "recurrenceDaysOfWeek";
  }
}

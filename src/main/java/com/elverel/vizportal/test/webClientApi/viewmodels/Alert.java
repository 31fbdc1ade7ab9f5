/*
 * Describes an alert as a Resource subclass bound by Jackson. It holds its own id and a datasource
 * id, times of the last success and most recent failure, a status code, the ids of affected
 * workbooks, an alert type and a task id.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Date;

/**
 * A view model object for an Alert
 *
 */
public class Alert extends Resource
{
  @JsonProperty("id")
  public Integer id;
  @JsonProperty("datasourceId")
  public Integer datasourceId;
  /**
   * Jackson builds a java.util.Date here, so the JSON value must take a form its default date
   * handling accepts, such as epoch milliseconds.
   */
  @JsonProperty("lastSuccessAt")
  public Date lastSuccessAt;
  @JsonProperty("mostRecentFailureAt")
  public Date mostRecentFailureAt;
  @JsonProperty("statusCode")
  public Integer statusCode;
  @JsonProperty("affectedWorkbookIds")
  public Collection<Integer> affectedWorkbookIds;
  @JsonProperty("alertType")
  public String alertType;
  @JsonProperty("taskId")
  public String taskId;

  /**
   * Extending Resource.JsonFieldNames makes the parent's constants reachable through
   * Alert.JsonFieldNames as well.
   */
  public static class JsonFieldNames extends Resource.JsonFieldNames
  {
    public static final String ID = "id";
    public static final String DATASOURCE_ID = "datasourceId";
    public static final String LAST_SUCCESS_AT = "lastSuccessAt";
    public static final String MOST_RECENT_FAILURE_AT = "mostRecentFailureAt";
    public static final String STATUS_CODE = "statusCode";
    public static final String AFFECTED_WORKBOOK_IDS = "affectedWorkbookIds";
    public static final String ALERT_TYPE = "alertType";
    public static final String TASK_ID = "taskId";
  }
}

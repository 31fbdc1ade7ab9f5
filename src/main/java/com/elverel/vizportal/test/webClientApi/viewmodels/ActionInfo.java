/*
 * Holds one action's status as Jackson reads it from JSON: its id, type, state, progress, a nested
 * error-list response and a success flag.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ActionInfo
{
  @JsonProperty("id")
  public Integer id;
  @JsonProperty("type")
  public String type;
  @JsonProperty("state")
  public String state;
  @JsonProperty("percentComplete")
  public Integer percentComplete;
  @JsonProperty("response")
  public ErrorListViewModel response;
  /**
   * Because this is a primitive boolean, an absent succeeded key reads as false rather than null.
   */
  @JsonProperty("succeeded")
  public boolean succeeded;

  public static class JsonFieldNames
  {
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String STATE = "state";
    public static final String RESPONSE = "response";
    public static final String PERCENT_COMPLETE = "percentComplete";
    public static final String SUCCEEDED = "succeeded";
  }
}

/*
 * Adds a list of ActionInfo entries, read from the JSON key actions, to the inherited
 * ErrorListViewModel fields.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ActionInfoListViewModel extends ErrorListViewModel
{
  @JsonProperty("actions")
  public List<ActionInfo> actions;

  public static class JsonFieldNames
  {
    public static final String ACTIONS = "actions";
  }
}

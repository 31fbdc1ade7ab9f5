package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A view model object which contains an actionId field.
 */
public class ActionIdViewModel extends ViewModel
{
  /**
   * Keep this name equal to JsonFieldNames.ACTION_ID; the two are not linked.
   */
  @JsonProperty("actionId")
  public Integer actionId;

  public static class JsonFieldNames
  {
    public static final String ACTION_ID = "actionId";
  }
}

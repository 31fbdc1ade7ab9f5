package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A view model object which contains the total count of items
 *
 */
public class AlertCountViewModel extends ErrorListViewModel
{
  @JsonProperty("totalCount")
  public Integer totalCount;

  public static class JsonFieldNames
  {
    public static final String TOTAL_COUNT = "totalCount";
  }

  /**
   * No-argument constructor used by Jackson; it is needed because another constructor exists.
   */
  public AlertCountViewModel()
  {

  }

  public AlertCountViewModel(final Integer totalCount)
  {
    this.totalCount = totalCount;
  }
}

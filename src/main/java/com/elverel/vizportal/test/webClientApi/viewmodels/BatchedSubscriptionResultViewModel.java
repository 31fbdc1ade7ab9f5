/*
 * Carries a list of ResultInfo entries under the key results. Jackson uses the no-argument
 * constructor, while the other one stores the given list reference as it is.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * An view model object for batched subscription creation and update results.
 *
 */
public class BatchedSubscriptionResultViewModel extends ErrorListViewModel
{
  @JsonProperty("results")
  public List<ResultInfo> results;

  public static class JsonFieldNames
  {
    public static final String RESULTS = "results";
  }

  public BatchedSubscriptionResultViewModel()
  {

  }

  public BatchedSubscriptionResultViewModel(final List<ResultInfo> results)
  {
    this.results = results;
  }

}

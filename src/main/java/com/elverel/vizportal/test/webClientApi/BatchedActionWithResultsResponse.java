/*
 * Wraps the response map through WebClientApiResponse and exposes a ResultsListViewModel; its
 * field initializer runs after super(responseMap), so createViewModel sees that constructor's
 * state.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ResultsListViewModel;

import java.util.Map;

public class BatchedActionWithResultsResponse extends WebClientApiResponse {
  public ResultsListViewModel resultsListViewModel = createViewModel(ResultsListViewModel.class);

  public BatchedActionWithResultsResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

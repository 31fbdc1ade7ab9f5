/*
 * Wraps the response map and exposes an ErrorListViewModel obtained from createViewModel after the
 * superclass constructor has run.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;

import java.util.Map;

public class BatchedActionResponse extends WebClientApiResponse {
  public ErrorListViewModel errorListViewModel = createViewModel(ErrorListViewModel.class);

  public BatchedActionResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

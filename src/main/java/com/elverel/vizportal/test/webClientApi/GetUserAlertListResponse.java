/*
 * Wraps the response map and exposes an AlertListViewModel, created by createViewModel as a field
 * initializer after the super call.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.AlertListViewModel;

import java.util.Map;

public class GetUserAlertListResponse extends WebClientApiResponse {
  public AlertListViewModel alertListViewModel = createViewModel(AlertListViewModel.class);

  public GetUserAlertListResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

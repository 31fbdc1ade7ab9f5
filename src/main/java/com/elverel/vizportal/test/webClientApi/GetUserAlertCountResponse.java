/*
 * Wraps the response map and exposes an AlertCountViewModel, which the inherited createViewModel
 * builds after super(responseMap) has returned.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.AlertCountViewModel;

import java.util.Map;

public class GetUserAlertCountResponse extends WebClientApiResponse {
  public AlertCountViewModel alertCountViewModel = createViewModel(AlertCountViewModel.class);

  public GetUserAlertCountResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

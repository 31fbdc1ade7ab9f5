/*
 * Wraps the response map and exposes an ActionInfoListViewModel that the inherited createViewModel
 * builds after super(responseMap) has returned.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ActionInfoListViewModel;

import java.util.Map;

public class GetActionInfoResponse extends WebClientApiResponse {
  public ActionInfoListViewModel actionInfoListViewModel = createViewModel(ActionInfoListViewModel.class);

  public GetActionInfoResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

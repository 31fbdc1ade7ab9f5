/*
 * Wraps the response map and exposes a ViewListViewModel, created by createViewModel once the
 * superclass constructor has run.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ViewListViewModel;

import java.util.Map;

public class GetViewsResponse extends WebClientApiResponse {
  public ViewListViewModel viewListViewModel = createViewModel(ViewListViewModel.class);

  public GetViewsResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

/*
 * Wraps a response map as a WebClientApiResponse and exposes an ActionIdViewModel, built by
 * createViewModel once super(responseMap) has returned.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ActionIdViewModel;

import java.util.Map;

public class ActionIdResponse extends WebClientApiResponse {
  public ActionIdViewModel actionViewModel = createViewModel(ActionIdViewModel.class);

  public ActionIdResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

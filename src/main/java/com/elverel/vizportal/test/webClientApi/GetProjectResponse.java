/*
 * Wraps the response map and exposes a SingleProjectViewModel, in the field projectViewModel,
 * built by createViewModel after the superclass constructor.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.SingleProjectViewModel;

import java.util.Map;

public class GetProjectResponse extends WebClientApiResponse {
  public SingleProjectViewModel projectViewModel = createViewModel(SingleProjectViewModel.class);

  public GetProjectResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

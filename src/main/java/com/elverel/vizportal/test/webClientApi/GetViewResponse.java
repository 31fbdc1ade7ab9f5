/*
 * Wraps the response map and exposes a SingleViewViewModel, as viewViewModel, built by
 * createViewModel after super(responseMap).
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.SingleViewViewModel;

import java.util.Map;

public class GetViewResponse extends WebClientApiResponse {
  public SingleViewViewModel viewViewModel = createViewModel(SingleViewViewModel.class);

  public GetViewResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

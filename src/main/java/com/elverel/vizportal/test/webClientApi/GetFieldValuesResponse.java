/*
 * Wraps the response map and exposes a FieldListViewModel created by createViewModel once the
 * superclass constructor returns.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.FieldListViewModel;

import java.util.Map;

public class GetFieldValuesResponse extends WebClientApiResponse {
  public FieldListViewModel fieldListViewModel = createViewModel(FieldListViewModel.class);

  public GetFieldValuesResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

/*
 * Passes the response map to WebClientApiResponse and exposes a CreateResultViewModel that
 * createViewModel builds during field initialization, after the super call.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.CreateResultViewModel;

import java.util.Map;

public class CreateObjectResponse extends WebClientApiResponse {
  public CreateResultViewModel createResultViewModel = createViewModel(CreateResultViewModel.class);

  public CreateObjectResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

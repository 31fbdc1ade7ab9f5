/*
 * Holds a response map through the superclass and exposes an ErrorListViewModel, created by the
 * inherited createViewModel during field initialization.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;

import java.util.Map;

public class AddFavoriteResponse extends WebClientApiResponse {
  public ErrorListViewModel errorListViewModel = createViewModel(ErrorListViewModel.class);

  public AddFavoriteResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

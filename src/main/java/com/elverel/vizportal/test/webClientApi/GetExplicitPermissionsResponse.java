/*
 * Passes the response map to the superclass and exposes an ExplicitPermissionListViewModel as
 * explicitPermissionsResultViewModel, created by createViewModel once that constructor finishes.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ExplicitPermissionListViewModel;

import java.util.Map;

public class GetExplicitPermissionsResponse extends WebClientApiResponse {
  public ExplicitPermissionListViewModel explicitPermissionsResultViewModel = createViewModel(ExplicitPermissionListViewModel.class);

  public GetExplicitPermissionsResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

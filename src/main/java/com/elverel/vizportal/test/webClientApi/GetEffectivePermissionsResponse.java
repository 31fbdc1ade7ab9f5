/*
 * Wraps the response map and exposes an EffectivePermissionListViewModel under the field name
 * effectivePermissionsResultViewModel, built by createViewModel after super(responseMap) returns.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.EffectivePermissionListViewModel;

import java.util.Map;

public class GetEffectivePermissionsResponse extends WebClientApiResponse {
  public EffectivePermissionListViewModel effectivePermissionsResultViewModel = createViewModel(EffectivePermissionListViewModel.class);

  public GetEffectivePermissionsResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

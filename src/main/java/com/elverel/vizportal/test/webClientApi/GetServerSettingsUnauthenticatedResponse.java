/*
 * Wraps the response map and exposes a ServerSettingsUnauthenticatedViewModel under the field name
 * serverSettingsViewModel, built by the inherited createViewModel once super(responseMap) returns.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ServerSettingsUnauthenticatedViewModel;

import java.util.Map;

public class GetServerSettingsUnauthenticatedResponse extends
  WebClientApiResponse {
  public ServerSettingsUnauthenticatedViewModel serverSettingsViewModel = createViewModel(ServerSettingsUnauthenticatedViewModel.class);

  public GetServerSettingsUnauthenticatedResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

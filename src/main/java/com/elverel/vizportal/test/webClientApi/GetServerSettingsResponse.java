/*
 * Passes the response map to WebClientApiResponse and exposes a ServerSettingsViewModel that
 * createViewModel builds after that constructor has run.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ServerSettingsViewModel;

import java.util.Map;

public class GetServerSettingsResponse extends WebClientApiResponse {
  public ServerSettingsViewModel serverSettingsViewModel = createViewModel(ServerSettingsViewModel.class);

  public GetServerSettingsResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

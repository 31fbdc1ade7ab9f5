/*
 * Wraps the response map and exposes a SiteViewModel built by createViewModel once
 * super(responseMap) returns.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.SiteViewModel;

import java.util.Map;

public class CreateNewSiteResponse extends WebClientApiResponse {
  public SiteViewModel siteViewModel = createViewModel(SiteViewModel.class);

  public CreateNewSiteResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

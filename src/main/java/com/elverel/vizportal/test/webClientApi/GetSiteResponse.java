/*
 * Wraps the response map and exposes a SiteViewModel created by createViewModel after
 * super(responseMap) completes.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.SiteViewModel;

import java.util.Map;

public class GetSiteResponse extends WebClientApiResponse {
  public SiteViewModel siteViewModel = createViewModel(SiteViewModel.class);

  public GetSiteResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

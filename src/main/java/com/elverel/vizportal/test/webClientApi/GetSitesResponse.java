/*
 * Wraps the response map and exposes a SiteListViewModel, which createViewModel builds once the
 * superclass constructor has run.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.SiteListViewModel;

import java.util.Map;

public class GetSitesResponse extends WebClientApiResponse {
  public SiteListViewModel siteListViewModel = createViewModel(SiteListViewModel.class);

  public GetSitesResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

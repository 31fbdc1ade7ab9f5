/*
 * Wraps the response map and exposes a SiteNamesListViewModel, stored as siteNameListViewModel,
 * built by createViewModel after the superclass constructor.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.SiteNamesListViewModel;

import java.util.Map;

public class GetSiteNamesResponse extends WebClientApiResponse {
  public SiteNamesListViewModel siteNameListViewModel = createViewModel(SiteNamesListViewModel.class);

  public GetSiteNamesResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

/*
 * Turns a response map into a status code, raw JSON and a site view model.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.SiteViewModel;

import java.util.Map;

public class UpdateSiteResponse extends WebClientApiResponse {
    public SiteViewModel siteViewModel;

    public UpdateSiteResponse(Map<String, Object> responseMap) {
        super(responseMap);
        // Null when the map has no JSON entry.
        siteViewModel = createViewModel(SiteViewModel.class);
    }
}

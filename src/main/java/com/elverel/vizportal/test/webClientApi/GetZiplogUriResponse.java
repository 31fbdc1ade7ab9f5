/*
 * Turns a response map into a status code, raw JSON and a TabadminResponseViewModel.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.TabadminResponseViewModel;

import java.util.Map;

public class GetZiplogUriResponse extends WebClientApiResponse {
    public TabadminResponseViewModel tabadminResponseViewModel;

    public GetZiplogUriResponse(Map<String, Object> responseMap) {
        super(responseMap);
        // Parsed from the JSON's inner object with its outer wrapper skipped, and null without
        // JSON.
        tabadminResponseViewModel = createViewModel(TabadminResponseViewModel.class);
    }
}

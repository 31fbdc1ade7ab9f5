/*
 * Turns a response map into a status code, raw JSON and a result list view model.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ResultListViewModel;

import java.util.Map;

public class LogoutResponse extends WebClientApiResponse {
    public ResultListViewModel result;

    public LogoutResponse(Map<String, Object> responseMap) {
        super(responseMap);
        // Null when the map has no JSON.
        result = createViewModel(ResultListViewModel.class);
    }
}

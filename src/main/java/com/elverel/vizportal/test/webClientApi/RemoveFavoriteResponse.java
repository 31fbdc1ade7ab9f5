/*
 * Turns a response map into a status code, raw JSON and an error list view model.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;

import java.util.Map;

public class RemoveFavoriteResponse extends WebClientApiResponse {
    public ErrorListViewModel errorListViewModel;

    public RemoveFavoriteResponse(Map<String, Object> responseMap){
        super(responseMap);
        // Null when the map has no JSON entry.
        errorListViewModel = createViewModel(ErrorListViewModel.class);
    }
}

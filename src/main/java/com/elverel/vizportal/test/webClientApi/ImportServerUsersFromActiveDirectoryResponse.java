/*
 * Turns a response map into a status code, raw JSON and a user list view model.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.UserListViewModel;

import java.util.Map;

public class ImportServerUsersFromActiveDirectoryResponse extends WebClientApiResponse {
    public UserListViewModel userListViewModel;

    public ImportServerUsersFromActiveDirectoryResponse(Map<String, Object> responseMap) {
        super(responseMap);
        // Only the inner object of the JSON is mapped, and this stays null when the map has no
        // JSON.
        userListViewModel = createViewModel(UserListViewModel.class);
    }
}

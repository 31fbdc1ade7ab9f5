/*
 * Wraps the response map and exposes a UserListViewModel built by createViewModel once the
 * superclass constructor finishes.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.UserListViewModel;

import java.util.Map;

public class GetUsersResponse extends WebClientApiResponse {
  public UserListViewModel userListViewModel = createViewModel(UserListViewModel.class);

  public GetUsersResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

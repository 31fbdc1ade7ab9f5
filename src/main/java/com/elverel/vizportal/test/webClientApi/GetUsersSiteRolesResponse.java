/*
 * Passes the response map to WebClientApiResponse and exposes a UserSiteRoleListViewModel that
 * createViewModel builds after that constructor has returned.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.UserSiteRoleListViewModel;

import java.util.Map;

public class GetUsersSiteRolesResponse extends WebClientApiResponse {
  public UserSiteRoleListViewModel userSiteRoleListViewModel = createViewModel(UserSiteRoleListViewModel.class);

  public GetUsersSiteRolesResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

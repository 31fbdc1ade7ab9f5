/*
 * Wraps the response map and exposes a GroupListViewModel, which createViewModel builds as a field
 * initializer after the super call.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.GroupListViewModel;

import java.util.Map;

public class GetGroupsResponse extends WebClientApiResponse {
  public GroupListViewModel groupListViewModel = createViewModel(GroupListViewModel.class);

  public GetGroupsResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

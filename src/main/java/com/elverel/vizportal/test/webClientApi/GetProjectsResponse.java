/*
 * Wraps the response map and exposes a ProjectListViewModel that createViewModel builds once
 * super(responseMap) has returned.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ProjectListViewModel;

import java.util.Map;

public class GetProjectsResponse extends WebClientApiResponse {
  public ProjectListViewModel projectListViewModel = createViewModel(ProjectListViewModel.class);

  public GetProjectsResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

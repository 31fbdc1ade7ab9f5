/*
 * Wraps the response map and exposes a TaskListViewModel, built by createViewModel after the
 * superclass constructor has run.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.TaskListViewModel;

import java.util.Map;

public class GetExtractTasksResponse extends WebClientApiResponse {
  public TaskListViewModel taskListViewModel = createViewModel(TaskListViewModel.class);

  public GetExtractTasksResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

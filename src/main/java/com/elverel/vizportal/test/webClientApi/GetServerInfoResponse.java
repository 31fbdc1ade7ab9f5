/*
 * Wraps the response map and exposes a WorkerProcessInfoListViewModel, built by createViewModel as
 * a field initializer after the superclass constructor has returned.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.WorkerProcessInfoListViewModel;

import java.util.Map;

public class GetServerInfoResponse extends WebClientApiResponse {
  public WorkerProcessInfoListViewModel workerProcessInfoListViewModel = createViewModel(WorkerProcessInfoListViewModel.class);

  public GetServerInfoResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

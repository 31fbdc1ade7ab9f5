/*
 * Passes the response map to WebClientApiResponse and exposes a DataConnectionListViewModel, built
 * by createViewModel as a field initializer after that constructor runs.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.DataConnectionListViewModel;

import java.util.Map;

public class GetDataConnectionsResponse extends WebClientApiResponse {
  public DataConnectionListViewModel dataConnectionListViewModel = createViewModel(DataConnectionListViewModel.class);

  public GetDataConnectionsResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

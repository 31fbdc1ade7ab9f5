/*
 * Wraps the response map and exposes a DatasourceListViewModel, which createViewModel builds after
 * the superclass constructor has run.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceListViewModel;

import java.util.Map;

public class GetDatasourcesResponse extends WebClientApiResponse {
  public DatasourceListViewModel datasourceListViewModel = createViewModel(DatasourceListViewModel.class);

  public GetDatasourcesResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

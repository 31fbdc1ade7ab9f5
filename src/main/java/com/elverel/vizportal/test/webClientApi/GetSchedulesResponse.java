/*
 * Wraps the response map and exposes a ScheduleListViewModel, created by the inherited
 * createViewModel during field initialization after the super call.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ScheduleListViewModel;

import java.util.Map;

public class GetSchedulesResponse extends WebClientApiResponse {
  public ScheduleListViewModel scheduleListViewModel = createViewModel(ScheduleListViewModel.class);

  public GetSchedulesResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

/*
 * Wraps the response map and exposes a ScheduleViewModel; createViewModel runs as a field
 * initializer, after super(responseMap) completes.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.ScheduleViewModel;

import java.util.Map;

public class CreateScheduleResponse extends WebClientApiResponse {
  public ScheduleViewModel scheduleViewModel = createViewModel(ScheduleViewModel.class);

  public CreateScheduleResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

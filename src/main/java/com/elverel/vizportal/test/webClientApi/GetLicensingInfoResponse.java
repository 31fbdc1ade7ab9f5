/*
 * Passes the response map to WebClientApiResponse and exposes a LicensingInfoViewModel built by
 * createViewModel after that constructor returns.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.LicensingInfoViewModel;

import java.util.Map;

public class GetLicensingInfoResponse extends WebClientApiResponse {
  public LicensingInfoViewModel licensingInfoViewModel = createViewModel(LicensingInfoViewModel.class);

  public GetLicensingInfoResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

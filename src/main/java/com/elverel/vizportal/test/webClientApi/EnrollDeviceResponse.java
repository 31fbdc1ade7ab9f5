/*
 * Wraps the response map and exposes a SheetImageSettings instance, built by createViewModel once
 * the superclass constructor has run.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.SheetImageSettings;

import java.util.Map;

public class EnrollDeviceResponse extends WebClientApiResponse {
  public SheetImageSettings sheetImageSettings = createViewModel(SheetImageSettings.class);

  public EnrollDeviceResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

/*
 * Forwards the response map to WebClientApiResponse and declares no view model field.
 */
package com.elverel.vizportal.test.webClientApi;

import java.util.Map;

public class GetProjectActionsResponse extends WebClientApiResponse {
  public GetProjectActionsResponse(Map<String, Object> responseMap) { super(responseMap); }
}

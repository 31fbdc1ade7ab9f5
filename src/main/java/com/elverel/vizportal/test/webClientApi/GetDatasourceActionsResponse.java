/*
 * Only forwards the response map to WebClientApiResponse; it declares no view model field.
 */
package com.elverel.vizportal.test.webClientApi;

import java.util.Map;

public class GetDatasourceActionsResponse extends WebClientApiResponse {
  public GetDatasourceActionsResponse(Map<String, Object> responseMap) { super(responseMap); }
}

/*
 * Wraps the response map and exposes a Group built by createViewModel after super(responseMap).
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.Group;

import java.util.Map;

public class GetGroupResponse extends WebClientApiResponse {
  public Group group = createViewModel(Group.class);

  public GetGroupResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

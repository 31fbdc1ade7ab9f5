/*
 * Wraps the response map and exposes a TagListViewModel built by createViewModel after the
 * superclass constructor returns.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.TagListViewModel;

import java.util.Map;

public class GetTagsResponse extends WebClientApiResponse {
  public TagListViewModel tagListViewModel = createViewModel(TagListViewModel.class);

  public GetTagsResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

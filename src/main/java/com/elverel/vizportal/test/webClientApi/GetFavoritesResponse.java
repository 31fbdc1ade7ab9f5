/*
 * Wraps the response map and exposes a FavoriteListViewModel; createViewModel runs during field
 * initialization, which follows super(responseMap).
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.FavoriteListViewModel;

import java.util.Map;

public class GetFavoritesResponse extends WebClientApiResponse {
  public FavoriteListViewModel favoriteListViewModel = createViewModel(FavoriteListViewModel.class);

  public GetFavoritesResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

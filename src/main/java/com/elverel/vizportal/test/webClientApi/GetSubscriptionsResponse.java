/*
 * Passes the response map to WebClientApiResponse and exposes a SubscriptionListViewModel, built
 * by createViewModel during field initialization after that constructor.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.SubscriptionListViewModel;

import java.util.Map;

public class GetSubscriptionsResponse extends WebClientApiResponse {
  public SubscriptionListViewModel subscriptionListViewModel = createViewModel(SubscriptionListViewModel.class);

  public GetSubscriptionsResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

/*
 * Wraps the response map through the superclass and exposes a SubscriptionViewModel, created by
 * createViewModel after the superclass constructor returns.
 */
package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.webClientApi.viewmodels.SubscriptionViewModel;

import java.util.Map;

public class CreateSubscriptionResponse extends WebClientApiResponse {
  public SubscriptionViewModel subscriptionViewModel = createViewModel(SubscriptionViewModel.class);

  public CreateSubscriptionResponse(Map<String, Object> responseMap) {
    super(responseMap);
  }
}

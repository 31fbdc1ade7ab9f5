/*
 * Combines a flow subscription's metadata and details into one JSON object with two nested parts,
 * each under its own key. Jackson builds the nested objects with their own empty constructors. The
 * two-argument constructor stores both parts by reference; either part may be null, and no check
 * is made.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A flow subscription made of its metadata and its details.
 */
public class SubscriptionFlowViewModel extends ViewModel {
    public static class JsonFieldNames {
        public final static String SUBSCRIPTION_FLOW_METADATA = "subscriptionFlowMetadata";
        public final static String SUBSCRIPTION_FLOW_DETAILS = "subscriptionFlowDetails";
    }

    @JsonProperty(JsonFieldNames.SUBSCRIPTION_FLOW_METADATA)
    public SubscriptionFlowMetadataViewModel subscriptionFlowMetadata;

    @JsonProperty(JsonFieldNames.SUBSCRIPTION_FLOW_DETAILS)
    public SubscriptionFlowDetailsViewModel subscriptionFlowDetails;

    public SubscriptionFlowViewModel() {
        // For json deserialization
    }

    public SubscriptionFlowViewModel(final SubscriptionFlowMetadataViewModel subscriptionFlowMetadata,
                                     final SubscriptionFlowDetailsViewModel subscriptionFlowDetails) {
        this.subscriptionFlowMetadata = subscriptionFlowMetadata;
        this.subscriptionFlowDetails = subscriptionFlowDetails;
    }
}

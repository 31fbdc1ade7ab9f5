/*
 * Carries a site's three subscription switches as JSON booleans. Jackson uses the empty
 * constructor. Code uses the public three-argument constructor, which passes its values to a
 * private four-argument constructor with the extra flag set to false.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.log4j.Logger;

/**
 * Subscription related settings of a site.
 */
public class SubscriptionSettings {
    public static class JsonFieldNames {
        /**
         * The constant name is shorter than its key; the JSON key is "subscriptionsEnabled".
         */
        public final static String SUBSCRIPT_ENABLED = "subscriptionsEnabled";
        public final static String SUBSCRIBE_OTHERS_ENABLED = "subscribeOthersEnabled";
        public final static String ALLOW_SUBSCRIPTION_ATTACHMENTS = "allowSubscriptionAttachments";
    }

    /**
     * Primitive, so each switch reads as false when its key is absent from the JSON.
     */
    @JsonProperty(JsonFieldNames.SUBSCRIPT_ENABLED)
    public boolean subscriptionsEnabled;

    @JsonProperty(JsonFieldNames.SUBSCRIBE_OTHERS_ENABLED)
    public boolean subscribeOthersEnabled;

    @JsonProperty(JsonFieldNames.ALLOW_SUBSCRIPTION_ATTACHMENTS)
    public boolean allowSubscriptionAttachments;

    public SubscriptionSettings() {
        // For json deserialization
    }

    public SubscriptionSettings(final boolean subscriptionsEnabled, final boolean subscribeOthersEnabled, final boolean allowSubscriptionAttachments) {
        this(subscriptionsEnabled, subscribeOthersEnabled, allowSubscriptionAttachments, false);
    }

    private SubscriptionSettings(final boolean subscriptionsEnabled, final boolean subscribeOthersEnabled, final boolean allowSubscriptionAttachments,
                                 final boolean usedBigConstructor) {
        // Only a true flag logs a warning. With false, which the public constructor passes,
        // construction just copies the three values.
        if (usedBigConstructor) {
            Logger.getLogger(SubscriptionSettings.class).warn("Custom subscription settings have been removed, see TFS:628082 for more details.");
        }

        this.subscriptionsEnabled = subscriptionsEnabled;
        this.subscribeOthersEnabled = subscribeOthersEnabled;
        this.allowSubscriptionAttachments = allowSubscriptionAttachments;
    }
}

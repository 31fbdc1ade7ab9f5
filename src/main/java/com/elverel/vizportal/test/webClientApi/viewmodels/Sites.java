/*
 * Holds one site record deserialized by Jackson, with each public field bound to the JSON key
 * named in its @JsonProperty. The nested settings and subscriptionSettings objects map into their
 * own view-model types. JsonFieldNames repeats those keys as constants for code that reads the
 * JSON by key.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Sites {
    /**
     * Wrapper types let an absent key stay null instead of becoming zero.
     */
    @JsonProperty("id")
    public Integer id;

    @JsonProperty("userCount")
    public Integer userCount;

    @JsonProperty("adminCount")
    public Integer adminCount;

    /**
     * Kept as a String, so values outside the Availability enum still deserialize.
     */
    @JsonProperty("availability")
    public String availability;

    @JsonProperty("createdAt")
    public String createdAt;

    @JsonProperty("storageQuotaPercentUsed")
    public Integer storageQuotaPercentUsed;

    @JsonProperty("storageUsedBytes")
    public Long storageUsedBytes;

    @JsonProperty("settings")
    public SiteSettings settings;

    @JsonProperty("subscriptionSettings")
    public SubscriptionSettings subscriptionSettings;

    public enum Availability {
        active,
        suspended;
    }

    static public class JsonFieldNames {
        final static public String ID = "id";
        final static public String USER_COUNT = "userCount";
        final static public String ADMIN_COUNT = "adminCount";
        final static public String AVAILABILITY = "availability";
        final static public String CREATED_AT = "createdAt";
        final static public String STORAGE_QUOTA_PERCENT_USED = "storageQuotaPercentUsed";
        /**
         * This constant's name differs from its key, which is "storageUsedBytes".
         */
        final static public String STORAGE_QUOTA_USED_BYTES = "storageUsedBytes";
        final static public String SETTINGS = "settings";
        final static public String SUBSCRIPTION_SETTINGS = "subscriptionSettings";
    }
}

/*
 * Holds a site's settings as exchanged in JSON, with one annotated public field for each key named
 * in the nested constant class. Every field is a boxed or reference type, so null stands for a
 * setting that is absent or not being sent. Jackson uses the empty constructor and fills fields by
 * key. Code uses the long constructor, which copies its arguments straight into the fields, except
 * for the quota mode, which is turned into text.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.vizportal.test.serverStateManager.SiteProperties;

/**
 * Settings of a site as exchanged in JSON.
 */
public class SiteSettings {
    /**
     * Keys are kept as public constants so the same text can be reused outside the annotations.
     * Renaming a field leaves the JSON unchanged, but changing a constant changes the JSON key.
     */
    public static class JsonFieldNames {
        public final static String NAME = "name";
        public final static String STORAGE_QUOTA_BYTES = "storageQuotaBytes";
        public final static String METRICS_ENABLED = "metricsEnabled";
        public final static String CACHE_WARMUP_ENABLED = "cacheWarmupEnabled";
        public final static String SITE_ADMINS_CAN_ADD_USERS = "siteAdminsCanAddUsers";
        public final static String URL_NAME = "urlName";
        public final static String STORAGE_QUOTA_ENABLED = "storageQuotaEnabled";
        public final static String USER_QUOTA = "userQuota";
        public final static String USER_QUOTA_MODE = "userQuotaMode";

        public final static String TIER_CREATOR_CAPACITY = "tierCreatorCapacity";
        public final static String TIER_EXPLORER_CAPACITY = "tierExplorerCapacity";
        public final static String TIER_VIEWER_CAPACITY = "tierViewerCapacity";

        public final static String AUTHORING_ENABLED = "authoringEnabled";
        public final static String WEB_EDITING_ENABLED = "webEditingEnabled";

        public final static String VERSION_HISTORY_ENABLED = "versionHistoryEnabled";
        public final static String CONTENT_VERSION_LIMIT_ENABLED = "contentVersionLimitEnabled";
        public final static String CONTENT_VERSION_LIMIT = "contentVersionLimit";

        public final static String GUEST_ACCESS_ENABLED = "guestAccessEnabled";
        public final static String CUSTOM_SUBSCRIPTION_EMAIL_ENABLED = "customSubscriptionEmailEnabled";
        public final static String CUSTOM_SUBSCRIPTION_EMAIL = "customSubscriptionEmail";
        public final static String CUSTOM_SUBSCRIPTION_FOOTER_ENABLED = "customSubscriptionFooterEnabled";
        public final static String CUSTOM_SUBSCRIPTION_FOOTER = "customSubscriptionFooter";
        public final static String RUN_NOW_ENABLED = "runNowEnabled";
    }

    @JsonProperty(JsonFieldNames.NAME)
    public String name;

    /**
     * No rule here ties this byte count to storageQuotaEnabled; each is set and sent on its own,
     * and either may be null.
     */
    @JsonProperty(JsonFieldNames.STORAGE_QUOTA_BYTES)
    public Long storageQuotaBytes;

    @JsonProperty(JsonFieldNames.METRICS_ENABLED)
    public Boolean metricsEnabled;

    @JsonProperty(JsonFieldNames.CACHE_WARMUP_ENABLED)
    public Boolean cacheWarmupEnabled;

    @JsonProperty(JsonFieldNames.SITE_ADMINS_CAN_ADD_USERS)
    public Boolean siteAdminsCanAddUsers;

    @JsonProperty(JsonFieldNames.URL_NAME)
    public String urlName;

    @JsonProperty(JsonFieldNames.STORAGE_QUOTA_ENABLED)
    public Boolean storageQuotaEnabled;

    @JsonProperty(JsonFieldNames.USER_QUOTA)
    public Long userQuota;

    /**
     * Stored as text rather than as the quota-mode type the constructor takes, so values read from
     * JSON are never checked against that type.
     */
    @JsonProperty(JsonFieldNames.USER_QUOTA_MODE)
    public String userQuotaMode;

    @JsonProperty(JsonFieldNames.TIER_CREATOR_CAPACITY)
    public Long tierCreatorCapacity;

    @JsonProperty(JsonFieldNames.TIER_EXPLORER_CAPACITY)
    public Long tierExplorerCapacity;

    @JsonProperty(JsonFieldNames.TIER_VIEWER_CAPACITY)
    public Long tierViewerCapacity;

    @JsonProperty(JsonFieldNames.AUTHORING_ENABLED)
    public Boolean authoringEnabled;

    @JsonProperty(JsonFieldNames.WEB_EDITING_ENABLED)
    public Boolean webEditingEnabled;

    @JsonProperty(JsonFieldNames.VERSION_HISTORY_ENABLED)
    public Boolean versionHistoryEnabled;

    @JsonProperty(JsonFieldNames.CONTENT_VERSION_LIMIT_ENABLED)
    public Boolean contentVersionLimitEnabled;

    @JsonProperty(JsonFieldNames.CONTENT_VERSION_LIMIT)
    public Long contentVersionLimit;

    @JsonProperty(JsonFieldNames.GUEST_ACCESS_ENABLED)
    public Boolean guestAccessEnabled;

    @JsonProperty(JsonFieldNames.CUSTOM_SUBSCRIPTION_EMAIL_ENABLED)
    public Boolean customSubscriptionEmailEnabled;

    @JsonProperty(JsonFieldNames.CUSTOM_SUBSCRIPTION_EMAIL)
    public String customSubscriptionEmail;

    @JsonProperty(JsonFieldNames.CUSTOM_SUBSCRIPTION_FOOTER_ENABLED)
    public Boolean customSubscriptionFooterEnabled;

    @JsonProperty(JsonFieldNames.CUSTOM_SUBSCRIPTION_FOOTER)
    public String customSubscriptionFooter;

    /**
     * Not a constructor parameter, so it stays null unless it is assigned directly or read from
     * JSON.
     */
    @JsonProperty(JsonFieldNames.RUN_NOW_ENABLED)
    public Boolean runNowEnabled;

    public SiteSettings() {
        // For json deserialization
    }

    /**
     * Parameter order differs from field order: urlName comes before name, and the two custom
     * subscription flags come before the email and footer text. Neighbouring parameters share
     * types, so swapped arguments still compile, and callers must match this order exactly. For
     * example, new SiteSettings("sales", "Sales Team", ...) sets urlName to "sales" and name to
     * "Sales Team".
     */
    public SiteSettings(final String urlName, final String name, final Boolean storageQuotaEnabled,
                        final Long storageQuotaBytes, final Boolean siteAdminsCanAddUsers,
                        final SiteProperties.UserQuotaMode userQuotaMode, final Long userQuota,
                        final Long tierCreatorCapacity, final Long tierExplorerCapacity, final Long tierViewerCapacity,
                        final Boolean metricsEnabled, final Boolean cacheWarmupEnabled,
                        final Boolean authoringEnabled, final Boolean webEditingEnabled,
                        final Boolean versionHistoryEnabled, final Boolean contentVersionLimitEnabled,
                        final Long contentVersionLimit, final Boolean guestAccessEnabled,
                        final Boolean customSubscriptionEmailEnabled, final Boolean customSubscriptionFooterEnabled,
                        final String customSubscriptionEmail, final String customSubscriptionFooter) {
        this.name = name;
        this.urlName = urlName;

        this.storageQuotaEnabled = storageQuotaEnabled;
        this.storageQuotaBytes = storageQuotaBytes;

        this.siteAdminsCanAddUsers = siteAdminsCanAddUsers;

        // Calls toString on the mode, so a null userQuotaMode throws NullPointerException here.
        // Every other argument may be null and is stored as given.
        this.userQuotaMode = userQuotaMode.toString();
        this.userQuota = userQuota;

        this.tierCreatorCapacity = tierCreatorCapacity;
        this.tierExplorerCapacity = tierExplorerCapacity;
        this.tierViewerCapacity = tierViewerCapacity;

        this.metricsEnabled = metricsEnabled;
        this.cacheWarmupEnabled = cacheWarmupEnabled;

        this.authoringEnabled = authoringEnabled;
        this.webEditingEnabled = webEditingEnabled;

        this.versionHistoryEnabled = versionHistoryEnabled;
        this.contentVersionLimitEnabled = contentVersionLimitEnabled;
        // The limit value and its enabled flag are stored independently, with no check between
        // them.
        this.contentVersionLimit = contentVersionLimit;

        this.guestAccessEnabled = guestAccessEnabled;
        this.customSubscriptionEmailEnabled = customSubscriptionEmailEnabled;
        this.customSubscriptionFooterEnabled = customSubscriptionFooterEnabled;

        // The email and footer text are stored even when the matching enabled flag is false or
        // null.
        this.customSubscriptionEmail = customSubscriptionEmail;
        this.customSubscriptionFooter = customSubscriptionFooter;
    }
}

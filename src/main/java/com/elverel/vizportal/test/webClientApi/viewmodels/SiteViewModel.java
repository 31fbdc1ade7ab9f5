/*
 * Describes a site as returned in JSON: its identity, counts, availability and storage use, nested
 * SiteSettings, SubscriptionSettings and SiteAdminSettings objects, and a list of errors. Jackson
 * fills it through the empty constructor, and code builds it through the long constructor, which
 * assigns fields one to one. Most fields are boxed, so a missing key leaves them null.
 * sheetImageEnabled is a primitive and reads as false when its key is missing.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Represents the Site information requested in JSON.
 */
public class SiteViewModel extends ErrorListViewModel {
    /**
     * The constants are lowercase, so name() gives "active" or "suspended". The availability field
     * below holds a plain String, so it is never checked against this enum.
     */
    public enum Availability {
        active,
        suspended,
    }

    public static class JsonFieldNames {
        public final static String ID = "id";
        public final static String NAME = "name";
        public final static String USER_COUNT = "userCount";
        public final static String ADMIN_COUNT = "adminCount";
        public final static String AVAILABILITY = "availability";
        public final static String CREATED_AT = "createdAt";
        public final static String STORAGE_QUOTA_PERCENT_USED = "storageQuotaPercentUsed";
        /**
         * The constant name and the JSON key differ: this constant maps to "storageUsedBytes",
         * which matches the field name.
         */
        public final static String STORAGE_QUOTA_USED_BYTES = "storageUsedBytes";
        public final static String SETTINGS = "settings";
        public final static String SUBSCRIPTION_SETTINGS = "subscriptionSettings";
        public final static String ERRORS = "errors";
        public final static String URL_NAME = "urlName";
        public final static String SHEET_IMAGE_ENABLED = "sheetImageEnabled";
        public final static String LICENSED_USER_COUNT = "licensedUserCount";
        public final static String SITE_ADMIN_SETTINGS = "siteAdminSettings";
    }

    @JsonProperty(JsonFieldNames.ID)
    public String id;

    @JsonProperty(JsonFieldNames.NAME)
    public String name;

    @JsonProperty(JsonFieldNames.USER_COUNT)
    public Integer userCount;

    @JsonProperty(JsonFieldNames.ADMIN_COUNT)
    public Integer adminCount;

    @JsonProperty(JsonFieldNames.AVAILABILITY)
    public String availability;

    @JsonProperty(JsonFieldNames.CREATED_AT)
    public String createdAt;

    @JsonProperty(JsonFieldNames.STORAGE_QUOTA_PERCENT_USED)
    public Integer storageQuotaPercentUsed;

    @JsonProperty(JsonFieldNames.STORAGE_QUOTA_USED_BYTES)
    public Long storageUsedBytes;

    @JsonProperty(JsonFieldNames.SETTINGS)
    public SiteSettings settings;

    @JsonProperty(JsonFieldNames.SUBSCRIPTION_SETTINGS)
    public SubscriptionSettings subscriptionSettings;

    @JsonProperty(JsonFieldNames.ERRORS)
    public List<Error> errors;

    /**
     * Not a constructor parameter, so it is only set from JSON or by direct assignment.
     */
    @JsonProperty(JsonFieldNames.URL_NAME)
    public String urlName;

    @JsonProperty(JsonFieldNames.SHEET_IMAGE_ENABLED)
    public boolean sheetImageEnabled;

    @JsonProperty(JsonFieldNames.LICENSED_USER_COUNT)
    public Integer licensedUserCount;

    /**
     * The field name differs from its JSON key "siteAdminSettings". Code must use adminSettings,
     * while the JSON and the constructor parameter use the longer name.
     */
    @JsonProperty(JsonFieldNames.SITE_ADMIN_SETTINGS)
    public SiteAdminSettings adminSettings;

    public SiteViewModel() {
        // For json deserialization
    }

    /**
     * Takes its arguments in a different order from the field list, with errors last and
     * sheetImageEnabled before licensedUserCount. It stores lists and nested objects by reference,
     * so later changes to them show through this view model.
     */
    public SiteViewModel(final String id, final String name, final Integer userCount, final Integer adminCount,
                         final String availability, final String createdAt, final Integer storageQuotaPercentUsed,
                         final Long storageUsedBytes, final SiteSettings settings,
                         final SubscriptionSettings subscriptionSettings, final boolean sheetImageEnabled,
                         final Integer licensedUserCount, final SiteAdminSettings siteAdminSettings,
                         final List<Error> errors) {
        this.id = id;
        this.name = name;
        this.userCount = userCount;
        this.adminCount = adminCount;
        this.availability = availability;
        this.createdAt = createdAt;
        this.storageQuotaPercentUsed = storageQuotaPercentUsed;
        this.storageUsedBytes = storageUsedBytes;
        this.settings = settings;
        this.subscriptionSettings = subscriptionSettings;
        this.errors = errors;
        this.sheetImageEnabled = sheetImageEnabled;
        this.licensedUserCount = licensedUserCount;
        this.adminSettings = siteAdminSettings;
    }
}

/*
 * Carries a site's personal space settings as JSON: an enabled flag, a flag for whether a storage
 * quota is set, and the quota itself. Jackson fills the public fields through the no-argument
 * constructor. Code builds instances with the three-argument constructor, which stores the values
 * as given and does not check that the quota flag and the quota value agree.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents the personal space related settings for a site.
 */
public class SitePersonalSpaceSettingsViewModel {

    public static class JsonFieldNames {
        public final static String PERSONAL_SPACE_ENABLED = "personalSpaceEnabled";
        public final static String PERSONAL_SPACE_STORAGE_QUOTA_SET = "personalSpaceStorageQuotaSet";
        public final static String PERSONAL_SPACE_STORAGE_QUOTA = "personalSpaceStorageQuota";
    }

    @JsonProperty(JsonFieldNames.PERSONAL_SPACE_ENABLED)
    public boolean personalSpaceEnabled;

    @JsonProperty(JsonFieldNames.PERSONAL_SPACE_STORAGE_QUOTA_SET)
    public boolean personalSpaceStorageQuotaSet;

    /**
     * Boxed so the quota can be null. The two booleans are primitives and read as false when their
     * keys are absent.
     */
    @JsonProperty(JsonFieldNames.PERSONAL_SPACE_STORAGE_QUOTA)
    public Long personalSpaceStorageQuota;

    public SitePersonalSpaceSettingsViewModel() {
        // For json deserialization
    }

    public SitePersonalSpaceSettingsViewModel(final boolean personalSpaceEnabled, final boolean personalSpaceStorageQuotaSet,
                                          final Long personalSpaceStorageQuota) {
        this.personalSpaceEnabled = personalSpaceEnabled;
        this.personalSpaceStorageQuotaSet = personalSpaceStorageQuotaSet;
        this.personalSpaceStorageQuota = personalSpaceStorageQuota;
    }
}

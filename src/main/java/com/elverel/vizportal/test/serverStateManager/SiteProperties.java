/*
 * Immutable bundle of site configuration values, filled through the nested Builder. The Builder
 * starts every setting at a default and lets tests override single ones before build() copies them
 * into the private constructor. The finished object is then split into server view models.
 * createSiteSettings carries the quota, capacity, authoring, version and custom-subscription
 * values. createSiteAdminSettings carries visibility, access, alert, commenting, askDataMode,
 * sharing, collection, personal-space and linked-task values, mixed with fixed literals.
 * createSubscriptionSettings carries the three subscription flags. UserQuotaMode converts between
 * quota modes and their lower-case hyphenated text.
 */
package com.elverel.vizportal.test.serverStateManager;

import com.elverel.vizportal.test.webClientApi.viewmodels.SiteAdminSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteCommentSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteNamedSharingSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SitePersonalSpaceSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteSettings;
import com.elverel.vizportal.test.webClientApi.viewmodels.SubscriptionSettings;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

/**
 * Every field is final and set once in the private constructor, which only Builder.build calls, so
 * no field is reassigned after construction. The defaults leave the storage quota bytes, user
 * quota, tier capacities, version limit and custom subscription texts null.
 */
public final class SiteProperties {
  public final boolean storageQuotaEnabled;
  /**
   * Boxed Long that the Builder leaves null unless withStorageQuotaBytes is called; it reaches
   * SiteSettings as is, with no check against storageQuotaEnabled.
   */
  public final Long storageQuotaBytes;
  public final boolean siteAdminCanAddUser;
  /**
   * Defaults to SERVER_LIMIT; this class stores the mode next to userQuota and the tier capacities
   * without checking that the values set match the mode chosen.
   */
  public final UserQuotaMode userQuotaMode;
  public final Long userQuota;
  public final Long tierCreatorCapacity;
  public final Long tierExplorerCapacity;
  public final Long tierViewerCapacity;
  public final boolean metricsEnabled;
  public final boolean cacheWarmupEnabled;
  public final boolean authoringEnabled;
  public final boolean webEditingEnabled;
  public final boolean customSubscriptionEmailEnabled;
  public final boolean customSubscriptionFooterEnabled;
  public final String customSubscriptionEmail;
  public final String customSubscriptionFooter;
  public final boolean subscriptionEnabled;
  public final boolean versionHistoryEnabled;
  public final boolean contentVersionLimitEnabled;
  public final Long contentVersionLimit;
  public final boolean subscribeOthersEnabled;
  public final boolean allowSubscriptionAttachments;
  public final boolean guestAccessEnabled;
  public final boolean dataAlertsEnabled;
  public final boolean commentingEnabled;
  public final String userVisibility;
  public final boolean requestAccessEnabled;
  public final String askDataMode;
  /**
   * Null unless Builder.withNamedSharingEnabled was called, in which case it wraps that single
   * boolean; createSiteAdminSettings passes it on unchanged.
   */
  public final SiteNamedSharingSettingsViewModel siteNamedSharingSettings;
  public final boolean publicCollectionsEnabled;
  public final SitePersonalSpaceSettingsViewModel personalSpaceEnabled;
  public final boolean linkedTaskSchedulingEnabled;
  public final boolean linkedTaskRunNowEnabled;

  /**
   * Arguments are positional and many share a type (long runs of booleans, several Longs and
   * Strings), so a swapped pair in build() still compiles and silently moves a value to the wrong
   * field; keep this order identical in build().
   */
  private SiteProperties(boolean storageQuotaEnabled,
                         Long storageQuotaBytes,
                         boolean siteAdminCanAddUser,
                         UserQuotaMode userQuotaMode,
                         Long userQuota,
                         Long tierCreatorCapacity,
                         Long tierExplorerCapacity,
                         Long tierViewerCapacity,
                         boolean metricsEnabled,
                         boolean cacheWarmupEanbled,
                         boolean authoringEnabled,
                         boolean webEditingEnabled,
                         boolean customSubscriptionEmailEnabled,
                         boolean customSubscriptionFooterEnabled,
                         String customSubscriptionEmail,
                         String customSubscriptionFooter,
                         boolean subscriptionEnabled,
                         boolean versionHistoryEnabled,
                         boolean contentVersionLimitEnabled,
                         Long contentVersionLimit,
                         boolean subscribeOthersEnabled,
                         boolean allowSubscriptionAttachments,
                         boolean guestAccessEnabled,
                         boolean dataAlertsEnabled,
                         boolean commentingEnabled,
                         String userVisibility,
                         boolean requestAccessEnabled,
                         String askDataMode,
                         SiteNamedSharingSettingsViewModel siteNamedSharingSettings,
                         boolean publicCollectionsEnabled,
                         SitePersonalSpaceSettingsViewModel personalSpaceEnabled,
                         boolean linkedTaskSchedulingEnabled,
                         boolean linkedTaskRunNowEnabled) {
    this.storageQuotaEnabled = storageQuotaEnabled;
    this.storageQuotaBytes = storageQuotaBytes;
    this.siteAdminCanAddUser = siteAdminCanAddUser;
    this.userQuotaMode = userQuotaMode;
    this.userQuota = userQuota;
    this.tierCreatorCapacity = tierCreatorCapacity;
    this.tierExplorerCapacity = tierExplorerCapacity;
    this.tierViewerCapacity = tierViewerCapacity;
    this.metricsEnabled = metricsEnabled;
    this.cacheWarmupEnabled = cacheWarmupEanbled;
    this.authoringEnabled = authoringEnabled;
    this.webEditingEnabled = webEditingEnabled;
    this.customSubscriptionEmailEnabled = customSubscriptionEmailEnabled;
    this.customSubscriptionFooterEnabled = customSubscriptionFooterEnabled;
    this.customSubscriptionEmail = customSubscriptionEmail;
    this.customSubscriptionFooter = customSubscriptionFooter;
    this.subscriptionEnabled = subscriptionEnabled;
    this.versionHistoryEnabled = versionHistoryEnabled;
    this.contentVersionLimitEnabled = contentVersionLimitEnabled;
    this.contentVersionLimit = contentVersionLimit;
    this.subscribeOthersEnabled = subscribeOthersEnabled;
    this.allowSubscriptionAttachments = allowSubscriptionAttachments;
    this.guestAccessEnabled = guestAccessEnabled;
    this.dataAlertsEnabled = dataAlertsEnabled;
    this.commentingEnabled = commentingEnabled;
    this.userVisibility = userVisibility;
    this.requestAccessEnabled = requestAccessEnabled;
    this.askDataMode = askDataMode;
    this.siteNamedSharingSettings = siteNamedSharingSettings;
    this.publicCollectionsEnabled = publicCollectionsEnabled;
    this.personalSpaceEnabled = personalSpaceEnabled;
    this.linkedTaskSchedulingEnabled = linkedTaskSchedulingEnabled;
    this.linkedTaskRunNowEnabled = linkedTaskRunNowEnabled;
  }

  /**
   * Chainable collector: each with* setter overwrites one value and returns the same Builder.
   * build() can be called repeatedly, each call copying the values current at that moment into a
   * new SiteProperties.
   */
  public static class Builder {

    /**
     * These defaults define the baseline site whenever a test overrides nothing; TestSiteBuilder
     * uses a Builder with no overrides as its default properties.
     */
    private boolean m_storageQuotaEnabled = false;
    private Long m_storageQuotaBytes = null;
    private boolean m_siteAdminCanAddUser = true;
    private UserQuotaMode m_userQuotaMode = UserQuotaMode.SERVER_LIMIT;
    private Long m_userQuota = null;
    private Long m_tierCreatorCapacity = null;
    private Long m_tierExplorerCapacity = null;
    private Long m_tierViewerCapacity = null;
    private boolean m_metricsEnabled = false;
    /**
     * No setter exists for this or for m_commentingEnabled, so every built instance carries true
     * for both.
     */
    private boolean m_cacheWarmupEnabled = true;
    private boolean m_authoringEnabled = true;
    private boolean m_webEditingEnabled = true;
    private boolean m_customSubscriptionEmailEnabled = false;
    private boolean m_customSubscriptionFooterEnabled = false;
    private String m_customSubscriptionEmail = null;
    private String m_customSubscriptionFooter = null;
    private boolean m_subscriptionEnabled = true;
    private boolean m_versionHistoryEnabled = true;
    private boolean m_contentVersionLimitEnabled = false;
    private Long m_contentVersionLimit = null;
    private boolean m_subscribeOthersEnabled = true;
    private boolean m_allowSubscriptionAttachments = true;
    private boolean m_guestAccessEnabled = false;
    private boolean m_dataAlertsEnabled = true;
    private boolean m_commentingEnabled = true;
    /**
     * Both String defaults come from StringConstants, while withUserVisibility and withAskDataMode
     * accept any String, null included, without checking it against those constants.
     */
    private String m_userVisibility = StringConstants.userVisibilityFull;
    private boolean m_requestAccessEnabled = false;
    private String m_askDataMode = StringConstants.askDataModeEnabled;
    private SiteNamedSharingSettingsViewModel m_siteNamedSharingSettings = null;
    private boolean m_publicCollectionsEnabled = false;
    /**
     * Created once per Builder, so every SiteProperties built from the same Builder shares this
     * one object by reference unless withSitePersonalSpaceSettingsViewModel replaces it; a null
     * passed there reaches createSiteAdminSettings as null.
     */
    private SitePersonalSpaceSettingsViewModel m_sitePersonalSpaceSettingsViewModel = new SitePersonalSpaceSettingsViewModel(true, false, null);
    private boolean m_linkedTaskSchedulingEnabled = false;
    private boolean m_linkedTaskRunNowEnabled = false;

    public Builder withRequestAccessEnabled(boolean requestAccessEnabled) {
      this.m_requestAccessEnabled = requestAccessEnabled;
      return this;
    }

    public Builder withStorageQuotaEnabled(boolean storageQuotaEnabled) {
      this.m_storageQuotaEnabled = storageQuotaEnabled;
      return this;
    }

    /**
     * Passing null restores the unset state; no range is checked, so zero or negative values pass
     * straight through to SiteSettings.
     */
    public Builder withStorageQuotaBytes(Long storageQuotaBytes) {
      this.m_storageQuotaBytes = storageQuotaBytes;
      return this;
    }

    public Builder withSiteAdminCanAddUser(boolean siteAdminCanAddUser) {
      this.m_siteAdminCanAddUser = siteAdminCanAddUser;
      return this;
    }

    /**
     * Null is accepted and stored, then handed to SiteSettings unchanged.
     */
    public Builder withUserQuotaMode(UserQuotaMode userQuotaMode) {
      this.m_userQuotaMode = userQuotaMode;
      return this;
    }

    public Builder withUserQuota(Long userQuota) {
      this.m_userQuota = userQuota;
      return this;
    }

    public Builder withTierCreatorCapacity(Long tierCreatorCapacity) {
      this.m_tierCreatorCapacity = tierCreatorCapacity;
      return this;
    }

    public Builder withTierExplorerCapacity(Long tierExplorerCapacity) {
      this.m_tierExplorerCapacity = tierExplorerCapacity;
      return this;
    }

    public Builder withTierViewerCapacity(Long tierViewerCapacity) {
      this.m_tierViewerCapacity = tierViewerCapacity;
      return this;
    }

    public Builder withMetricsEnabled(boolean metricsEnabled) {
      this.m_metricsEnabled = metricsEnabled;
      return this;
    }

    public Builder withAuthoringEnabled(boolean authoringEnabled) {
      this.m_authoringEnabled = authoringEnabled;
      return this;
    }

    public Builder withWebEditingEnabled(boolean webEditingEnabled) {
      this.m_webEditingEnabled = webEditingEnabled;
      return this;
    }

    public Builder withCustomSubscriptionEmailEnabled(boolean customSubscriptionEmailEnabled) {
      this.m_customSubscriptionEmailEnabled = customSubscriptionEmailEnabled;
      return this;
    }

    public Builder withCustomSubscriptionFooterEnabled(boolean customSubscriptionFooterEnabled) {
      this.m_customSubscriptionFooterEnabled = customSubscriptionFooterEnabled;
      return this;
    }

    public Builder withCustomSubscriptionEmail(String customSubscriptionEmail) {
      this.m_customSubscriptionEmail = customSubscriptionEmail;
      return this;
    }

    public Builder withCustomSubscriptionFooter(String customSubscriptionFooter) {
      this.m_customSubscriptionFooter = customSubscriptionFooter;
      return this;
    }

    public Builder withSubscriptionEnabled(boolean subscriptionEnabled) {
      this.m_subscriptionEnabled = subscriptionEnabled;
      return this;
    }

    public Builder withVersionHistoryEnabled(boolean versionHistoryEnabled) {
      this.m_versionHistoryEnabled = versionHistoryEnabled;
      return this;
    }

    public Builder withContentVersionLimitEnabled(boolean contentVersionLimitEnabled) {
      this.m_contentVersionLimitEnabled = contentVersionLimitEnabled;
      return this;
    }

    public Builder withContentVersionLimit(Long contentVersionLimit) {
      this.m_contentVersionLimit = contentVersionLimit;
      return this;
    }

    public Builder withSubscribeOthersEnabled(boolean subscribeOthersEnabled) {
      this.m_subscribeOthersEnabled = subscribeOthersEnabled;
      return this;
    }

    public Builder withAllowSubscriptionAttachments(boolean allowSubscriptionAttachments) {
      this.m_allowSubscriptionAttachments = allowSubscriptionAttachments;
      return this;
    }

    public Builder withGuestAccessEnabled(boolean guestAccessEnabled) {
      this.m_guestAccessEnabled = guestAccessEnabled;
      return this;
    }

    public Builder withDataAlertsEnabled(boolean dataAlertsEnabled) {
      this.m_dataAlertsEnabled = dataAlertsEnabled;
      return this;
    }

    public Builder withUserVisibility(String userVisibility) {
      this.m_userVisibility = userVisibility;
      return this;
    }

    public Builder withAskDataMode(String askDataMode) {
      this.m_askDataMode = askDataMode;
      return this;
    }

    /**
     * Each call builds a fresh view model from the flag instead of storing the boolean, so after
     * any call the sharing settings are non-null and this Builder offers no way back to the null
     * default.
     */
    public Builder withNamedSharingEnabled(boolean namedSharingEnabled) {
      this.m_siteNamedSharingSettings = new SiteNamedSharingSettingsViewModel(namedSharingEnabled);
      return this;
    }

    public Builder withPublicCollectionsEnabled(boolean publicCollectionsEnabled) {
      this.m_publicCollectionsEnabled = publicCollectionsEnabled;
      return this;
    }

    public Builder withSitePersonalSpaceSettingsViewModel(SitePersonalSpaceSettingsViewModel sitePersonalSpaceSettingsViewModel) {
      this.m_sitePersonalSpaceSettingsViewModel = sitePersonalSpaceSettingsViewModel;
      return this;
    }

    public Builder withLinkedTaskSchedulingEnabled(boolean linkedTaskSchedulingEnabled) {
      this.m_linkedTaskSchedulingEnabled = linkedTaskSchedulingEnabled;
      return this;
    }

    public Builder withLinkedTaskRunNowEnabled(boolean linkedTaskRunNowEnabled) {
      this.m_linkedTaskRunNowEnabled = linkedTaskRunNowEnabled;
      return this;
    }

    /**
     * Passes the current values in the constructor's parameter order. Later setter calls on this
     * Builder do not alter an instance already built, though the personal-space and named-sharing
     * view models are handed over by reference.
     */
    public SiteProperties build() {
      return new SiteProperties(m_storageQuotaEnabled, m_storageQuotaBytes,
          m_siteAdminCanAddUser, m_userQuotaMode, m_userQuota,
          m_tierCreatorCapacity, m_tierExplorerCapacity, m_tierViewerCapacity,
          m_metricsEnabled, m_cacheWarmupEnabled,
          m_authoringEnabled, m_webEditingEnabled,
          m_customSubscriptionEmailEnabled, m_customSubscriptionFooterEnabled,
          m_customSubscriptionEmail, m_customSubscriptionFooter,
          m_subscriptionEnabled, m_versionHistoryEnabled,
          m_contentVersionLimitEnabled, m_contentVersionLimit,
          m_subscribeOthersEnabled, m_allowSubscriptionAttachments,
          m_guestAccessEnabled, m_dataAlertsEnabled, m_commentingEnabled, m_userVisibility,
          m_requestAccessEnabled, m_askDataMode, m_siteNamedSharingSettings, m_publicCollectionsEnabled,
          m_sitePersonalSpaceSettingsViewModel, m_linkedTaskSchedulingEnabled, m_linkedTaskRunNowEnabled);
    }
  }

  /**
   * Builds the general site settings from urlName, siteName and the storage, user-quota, tier,
   * metrics, cache-warmup, authoring, web-editing, version and guest-access values, followed by
   * the custom subscription email and footer settings. Subscription, visibility, alert and
   * commenting values are left to the other factories. The arguments are positional, so their
   * order must match the SiteSettings constructor.
   */
  public SiteSettings createSiteSettings(String urlName, String siteName) {
    return new SiteSettings(urlName,
        siteName,
        this.storageQuotaEnabled,
        this.storageQuotaBytes,
        this.siteAdminCanAddUser,
        this.userQuotaMode,
        this.userQuota,
        this.tierCreatorCapacity,
        this.tierExplorerCapacity,
        this.tierViewerCapacity,
        this.metricsEnabled,
        this.cacheWarmupEnabled,
        this.authoringEnabled,
        this.webEditingEnabled,
        this.versionHistoryEnabled,
        this.contentVersionLimitEnabled,
        this.contentVersionLimit,
        this.guestAccessEnabled,
        this.customSubscriptionEmailEnabled,
        this.customSubscriptionFooterEnabled,
        this.customSubscriptionEmail,
        this.customSubscriptionFooter);
  }

  /**
   * Builds the admin-settings view model. Apart from the values read from this object, every
   * argument is a fixed literal (a run of true flags, the text "enabled" and an empty string), so
   * no Builder setting can change those positions. Commenting is wrapped in a
   * SiteCommentSettingsViewModel whose second argument is always true.
   */
  public SiteAdminSettingsViewModel createSiteAdminSettings() {
    return new SiteAdminSettingsViewModel(true,
        true,
        true,
        true,
        true,
        true,
        "enabled",
        true,
        this.userVisibility,
        this.requestAccessEnabled,
        this.dataAlertsEnabled,
        new SiteCommentSettingsViewModel(this.commentingEnabled, true),// Commenting Enabled
        true,
        true,
        this.askDataMode,        // AskData Mode
        true,
        this.siteNamedSharingSettings,
        this.publicCollectionsEnabled,
        this.personalSpaceEnabled,
        "",
        this.linkedTaskSchedulingEnabled,
        this.linkedTaskRunNowEnabled);
  }

  public SiteSettings createSiteSettings(String urlName) {
    // An empty URL name maps to the display name "Default", and any other value is reused as the
    // name: "" gives ("", "Default") and "sales" gives ("sales", "sales"). A null urlName throws
    // NullPointerException here.
    String nameOverride = urlName.contentEquals("") ? "Default" : urlName;
    return createSiteSettings(urlName, nameOverride);
  }

  /**
   * Carries only the three subscription flags; the custom subscription email and footer travel in
   * createSiteSettings instead.
   */
  public SubscriptionSettings createSubscriptionSettings() {
    return new SubscriptionSettings(this.subscriptionEnabled,
        this.subscribeOthersEnabled,
        this.allowSubscriptionAttachments);
  }

  /**
   * Defines how site user quotas are determined: the server-wide limit, a per-site user quota,
   * or per-site tiered capacity.
   */
  public enum UserQuotaMode {
    SERVER_LIMIT("server-limit"),
    SITE_USER_QUOTA("site-user-quota"),
    SITE_TIERED_CAPACITY("site-tiered-capacity");

    /**
     * Lower-case hyphenated text form; fromString matches against it and toString returns it.
     */
    private final String m_name;

    private UserQuotaMode(String textName) {
      this.m_name = textName;
    }

    /**
     * Scans every constant and compares text forms ignoring case, so "Site-User-Quota" yields
     * SITE_USER_QUOTA. Because equalsIgnoreCase(null) is false, null and unknown text both end in
     * IllegalArgumentException, and fromString(mode.toString()) always returns mode.
     */
    public static UserQuotaMode fromString(String inputName) {
      for (UserQuotaMode userQuotaMode : UserQuotaMode.values()) {
        if (userQuotaMode.m_name.equalsIgnoreCase(inputName)) {
          return userQuotaMode;
        }
      }
      throw new IllegalArgumentException("Unrecognized User Quota Mode : " + inputName);
    }

    /**
     * Overrides the default, so concatenation and logging show the text form, e.g.
     * "site-tiered-capacity", while name() still returns "SITE_TIERED_CAPACITY".
     */
    @Override
    public String toString() {
      return this.m_name;
    }
  }
}

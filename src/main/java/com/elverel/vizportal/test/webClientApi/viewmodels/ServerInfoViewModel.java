/*
 * Mirrors a server-info JSON response: version and feature-flag objects, help and support
 * locations, account and session settings, and a long run of feature switches. Jackson fills the
 * public fields through the no-argument constructor, while the long constructor sets every field
 * in one call. Many Boolean fields carry an "is" prefix that the JSON names lack, so each
 * @JsonProperty value, not the field name, fixes the name on the wire.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerInfoViewModel extends ErrorListViewModel {

  public ServerInfoViewModel() {
  }

  /**
   * Arguments are positional, and many share the type Boolean or String, so two swapped arguments
   * still compile; supportPath sits near the end of the list although its field is assigned
   * second, and suporthost and featureflags feed supportHost and featureFlags.
   */
  public ServerInfoViewModel(
      ServerVersionViewModel version,
      FeatureFlagsViewModel featureflags,
      String helpEdition,
      String suporthost,
      String defaultSubscriptionsEmail,
      String datasourceHelpUrl,
      Boolean updateEmailAllowed,
      Boolean updateDisplayNameAllowed,
      Long sessionIdleLimitSeconds,
      Boolean rebuildingSearchIndex,
      Boolean siteAdminSettingsEnabled,
      String logicalServerInstanceId,
      Boolean oauthGoogleEnabled,
      Boolean oauthSalesforceEnabled,
      Boolean offlineHelpEnabled,
      String supportPath,
      String changePasswordUrl,
      Boolean siteCustomizationEnabled,
      Boolean isTabAdminServiceEnabled,
      Boolean isSelfServiceScheduleEnabled,
      Boolean isSelfServiceScheduleForRefreshEnabled,
      Boolean isAdminViewsDisabled,
      Boolean isUserTimeZoneEnabled,
      String podId,
      Boolean catalogingEnabledOnServer) {

    // Each line matches a parameter to a field by name, so the assignment order does not need to
    // follow the parameter order.
    this.version = version;
    this.supportPath = supportPath;
    this.featureFlags = featureflags;
    this.helpEdition = helpEdition;
    this.supportHost = suporthost;
    this.defaultSubscriptionsEmail = defaultSubscriptionsEmail;
    this.datasourceHelpUrl = datasourceHelpUrl;
    // The parameter names drop the "is" prefix that the fields carry, such as offlineHelpEnabled
    // feeding isOfflineHelpEnabled; adding a flag means keeping this mapping correct by hand.
    this.isOfflineHelpEnabled = offlineHelpEnabled;
    this.isUpdateEmailAllowed = updateEmailAllowed;
    this.isUpdateDisplayNameAllowed = updateDisplayNameAllowed;
    // A null Long argument stays null here rather than becoming zero.
    this.sessionIdleLimitSeconds = sessionIdleLimitSeconds;
    this.isRebuildingSearchIndex = rebuildingSearchIndex;
    this.isSiteAdminSettingsEnabled = siteAdminSettingsEnabled;
    this.logicalServerInstanceId = logicalServerInstanceId;
    this.isOauthGoogleEnabled = oauthGoogleEnabled;
    this.isOauthSalesforceEnabled = oauthSalesforceEnabled;
    this.changePasswordUrl = changePasswordUrl;
    this.isSiteCustomizationEnabled = siteCustomizationEnabled;
    // From here on the parameters keep the same "is" names as their fields, unlike the flags
    // above.
    this.isTabAdminServiceEnabled = isTabAdminServiceEnabled;
    this.isSelfServiceScheduleEnabled = isSelfServiceScheduleEnabled;
    this.isSelfServiceScheduleForRefreshEnabled = isSelfServiceScheduleForRefreshEnabled;
    this.isAdminViewsDisabled = isAdminViewsDisabled;
    this.isUserTimeZoneEnabled = isUserTimeZoneEnabled;
    this.podId = podId;
    // The field is a primitive boolean while the parameter is Boolean, so null is stored as
    // false.
    this.catalogingEnabledOnServer = Boolean.TRUE.equals(catalogingEnabledOnServer);
  }

  /**
   * version and featureFlags are nested objects that Jackson builds from JSON sub-objects of those
   * names.
   */
  @JsonProperty("version")
  public ServerVersionViewModel version;

  @JsonProperty("featureFlags")
  public FeatureFlagsViewModel featureFlags;

  @JsonProperty("helpEdition")
  public String helpEdition;

  @JsonProperty("supportHost")
  public String supportHost;

  @JsonProperty("defaultSubscriptionsEmail")
  public String defaultSubscriptionsEmail;

  @JsonProperty("datasourceHelpUrl")
  public String datasourceHelpUrl;

  /**
   * The field adds "is" but the JSON name does not; Jackson follows the annotation, so renaming
   * the field is harmless, while changing the string breaks both reading and writing.
   */
  @JsonProperty("offlineHelpEnabled")
  public Boolean isOfflineHelpEnabled;

  @JsonProperty("updateEmailAllowed")
  public Boolean isUpdateEmailAllowed;

  @JsonProperty("updateDisplayNameAllowed")
  public Boolean isUpdateDisplayNameAllowed;

  /**
   * Long stays null when the property is missing, unlike a primitive, which would default to 0.
   */
  @JsonProperty("sessionIdleLimitSeconds")
  public Long sessionIdleLimitSeconds;

  @JsonProperty("rebuildingSearchIndex")
  public Boolean isRebuildingSearchIndex;

  @JsonProperty("siteAdminSettingsEnabled")
  public Boolean isSiteAdminSettingsEnabled;

  @JsonProperty("logicalServerInstanceId")
  public String logicalServerInstanceId;

  @JsonProperty("oauthGoogleEnabled")
  public Boolean isOauthGoogleEnabled;

  @JsonProperty("oauthSalesforceEnabled")
  public Boolean isOauthSalesforceEnabled;

  @JsonProperty("supportPath")
  public String supportPath;

  @JsonProperty("changePasswordUrl")
  public String changePasswordUrl;

  @JsonProperty("siteCustomizationEnabled")
  public Boolean isSiteCustomizationEnabled;

  /**
   * The JSON name drops the "is" prefix that both this field and its constructor parameter keep.
   */
  @JsonProperty("tabAdminServiceEnabled")
  public Boolean isTabAdminServiceEnabled;

  @JsonProperty("selfServiceScheduleEnabled")
  public Boolean isSelfServiceScheduleEnabled;

  @JsonProperty("selfServiceScheduleForRefreshEnabled")
  public Boolean isSelfServiceScheduleForRefreshEnabled;

  @JsonProperty("adminViewsDisabled")
  public Boolean isAdminViewsDisabled;

  @JsonProperty("userTimeZoneEnabled")
  public Boolean isUserTimeZoneEnabled;

  @JsonProperty("podId")
  public String podId;

  /**
   * The JSON key orders its words as catalogingOnServerEnabled while the field says
   * catalogingEnabledOnServer; a missing key leaves false, since the field is a primitive.
   */
  @JsonProperty("catalogingOnServerEnabled")
  public boolean catalogingEnabledOnServer;

  /**
   * The constants repeat the annotation strings; FEATURE_FLAGES, TABADMIN_SERVICE_ENABLED and
   * CATALOGING_ENABLED_ON_SERVER differ from the field names, so match payloads by value, not by
   * name.
   */
  public static class JsonFieldNames {
    public static final String VERSION = "version";
    public static final String FEATURE_FLAGES = "featureFlags";
    public static final String HELP_EDITION = "helpEdition";
    public static final String SUPPORT_HOST = "supportHost";
    public static final String SUPPORT_PATH = "supportPath";
    public static final String DEFAULT_SUBSCRIPTIONS_EMAIL = "defaultSubscriptionsEmail";
    public static final String DATA_SOURCE_HELP_URL = "datasourceHelpUrl";
    public static final String OFFLINE_HELP_ENABLED= "offlineHelpEnabled";
    public static final String UPDATE_EMAIL_ALLOWED= "updateEmailAllowed";
    public static final String UPDATE_DISPLAY_NAME_ALLOWED= "updateDisplayNameAllowed";
    public static final String SESSION_IDLE_LIMIT_SECONDS= "sessionIdleLimitSeconds";
    public static final String REBUILDING_SEARCH_INDEX= "rebuildingSearchIndex";
    public static final String SITE_ADMIN_SETTINGS_ENABLED= "siteAdminSettingsEnabled";
    public static final String LOGICAL_SERVER_INSTANCE_ID= "logicalServerInstanceId";
    public static final String OAUTH_GOOGLE_ENABLED= "oauthGoogleEnabled";
    public static final String OAUTH_SALESFORCE_ENABLED= "oauthSalesforceEnabled";
    public static final String CHANGE_PASSWORD_URL = "changePasswordUrl";
    public static final String SITE_CUSTOMIZATION_ENABLED = "siteCustomizationEnabled";
    public static final String TABADMIN_SERVICE_ENABLED = "tabAdminServiceEnabled";
    public static final String SELF_SERVICE_SCHEDULE_ENABLED = "selfServiceScheduleEnabled";
    public static final String SELF_SERVICE_SCHEDULE_FOR_REFRESH_ENABLED = "selfServiceScheduleForRefreshEnabled";
    public static final String ADMIN_VIEWS_DISABLED = "adminViewsDisabled";
    public static final String USER_TIME_ZONE_ENABLED = "userTimeZoneEnabled";
    public static final String POD_ID = "podId";
    /**
     * The constant name follows the field, while its value follows the JSON key, so lookups in a
     * payload must use this value.
     */
    public static final String CATALOGING_ENABLED_ON_SERVER = "catalogingOnServerEnabled";
  }
}

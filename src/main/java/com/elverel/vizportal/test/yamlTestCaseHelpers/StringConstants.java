/*
 * Gathers string literals into named public static fields so callers can write
 * StringConstants.siteId instead of retyping "siteId", plus one prefixing helper and one
 * precomputed list. Most fields hold a value equal to their own name, but many differ in case,
 * word separator or wording, so code that matches text must go by the value, not the name. Every
 * field is static and none is final, so the class is one JVM-wide table of reassignable
 * references, and every later reader sees any change to it. Static fields initialize in textual
 * order, so shareContentTypes, which is built from fields declared above it, reads their values
 * rather than null.
 */
package com.elverel.vizportal.test.yamlTestCaseHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * String constants - Make it easier to reuse these throughout a test
 * module. Provides naming standardization. Also reduce risk of typos.
 *
 */

public class StringConstants {
    /**
     * The class declares no constructor, so Java supplies a public no-argument one; because every
     * member is static, an instance holds no state and all access goes through the class name.
     * access_token keeps the underscore in both its name and its value, so it is a different
     * string from a camel-case "accessToken", which this class does not define.
     */
    public static String access_token = "access_token";
    /**
     * Where a value equals its field name, as "actionCount" does here, renaming the field through
     * refactoring leaves the literal untouched. Renaming therefore never changes what is sent or
     * compared; only editing the quoted text does.
     */
    public static String actionCount = "actionCount";
    public static String actionId = "actionId";
    public static String actionPercentComplete = "actionPercentComplete";
    public static String actionState = "actionState";
    public static String actionType = "actionType";
    public static String add_required_params = "add_required_params";
    /**
     * The value "attachImage" does not match the field name addImageAttachment, so a text search
     * for the literal finds it only under this name; addPdfAttachment follows the same pattern
     * with "attachPdf".
     */
    public static String addImageAttachment = "attachImage";
    public static String addPdfAttachment = "attachPdf";
    public static String addToGroupIds = "addToGroupIds";
    public static String addToSiteRoles = "addToSiteRoles";
    /**
     * admin and administrator hold different words, so "administrator".equals(admin) is false even
     * though one begins with the other; use startsWith only where prefix matching is intended.
     */
    public static String admin = "admin";
    /**
     * Holds the single character "." as a one-length String rather than a char, so it concatenates
     * and compares with equals like the other fields. It is a separate value from global, which is
     * the prefix that globalKey uses.
     */
    public static String globalCalledAsChar = ".";
    public static String adminCount = "adminCount";
    public static String administrator = "administrator";
    public static String affectedWorkbookIds = "affectedWorkbookIds";
    public static String alertCount = "alertCount";
    public static String alertId = "alertId";
    public static String all = "all";
    public static String allowedActions = "allowedActions";
    public static String alreadyEmbedded = "alreadyEmbedded";
    public static String api = "api";
    public static String app = "app";
    /**
     * The value is "disabled_by_default", not the field name. A lookup keyed on the text
     * "askDataModeEnabled" will not match it, and callers get this snake-case value wherever they
     * use the field.
     */
    public static String askDataModeEnabled = "disabled_by_default";

    public static String associatedDatasourceId = "associatedDatasourceId";

    public static String async = "async";
    public static String auth_type = "auth_type";
    public static String authenticity_token = "authenticity_token";
    public static String authAPI = "authAPI";
    public static String authoringEnabled = "authoringEnabled";
    public static String webEditingEnabled = "webEditingEnabled";
    public static String authorizables = "authorizables";
    /**
     * The value is capitalized as "Authorization". String.equals is case-sensitive, so comparing
     * it with "authorization" gives false, although HTTP treats header names without regard to
     * case; use equalsIgnoreCase where the other side's case can vary. cookie ("Cookie") has the
     * same leading capital.
     */
    public static String authorization = "Authorization";
    public static String authSetting = "authSetting";
    public static String availability = "availability";
    /**
     * The value is "AWSELB", in capitals and with no underscore, so it differs from the field name
     * in both case and separator.
     */
    public static String aws_elb = "AWSELB";
    /**
     * Holds "Bearer" with no trailing space, so the caller must add the separator when building a
     * header value. For example, bearer + " " + "abc" gives "Bearer abc", while bearer + "abc"
     * gives "Bearerabc".
     */
    public static String bearer = "Bearer";
    public static String bitness = "bitness";
    public static String build = "build";
    public static String canManageSubscription = "canManageSubscription";
    public static String canManageUsers = "canManageUsers";
    public static String caption = "caption";
    public static String certificationNote = "certificationNote";
    public static String cert_file = "cert_file";
    public static String client_id = "client_id";
    public static String client_ip = "client_ip";
    public static String client_name = "client_name";
    public static String code = "code";
    public static String comment = "comment";
    public static String commentId = "commentId";
    public static String commentableId = "commentableId";
    public static String commentableType = "commentableType";
    /**
     * Three spellings of one word live in this class: "VIEW" here, "View" in View, and "view"
     * inside shareContentTypes. They are unequal under equals, so pick the one whose exact case
     * the other side expects.
     */
    public static String commentableTypeView = "VIEW";
    public static String commentAttachments = "commentAttachments";
    public static String commentCount = "commentCount";
    public static String commentingAllowed = "commentingAllowed";
    public static String commentingEnabled = "commentingEnabled";
    public static String compute_metadata = "compute_metadata";
    /**
     * Ends with a colon, as global ("G:") does, so appending a key gives for example
     * "Config:siteId". Unlike global, no helper method builds this prefix, so callers concatenate
     * it themselves.
     */
    public static String config = "Config:";
    public static String connectable = "connectable";
    public static String connection = "connection";
    public static String connectionCount = "connectionCount";
    public static String connectionId = "connectionId";
    public static String connectionName = "connectionName";
    public static String connectionOAuth = "connectionOAuth";
    public static String connectionType = "connectionType";
    public static String connectionTypeDisplayName = "connectionTypeDisplayName";
    public static String connectionTypeEditable = "connectionTypeEditable";
    public static String containerId = "containerId";
    public static String containerType = "containerType";
    public static String contentLength = "contentLength";
    public static String contentType = "contentType";
    public static String contentId = "contentId";
    public static String contentItems = "contentItems";
    public static String rawContent = "rawContent";
    public static String context = "context";
    public static String contextType = "contextType";
    public static String contextId = "contextId";
    public static String contextName = "contextName";
    public static String contextPath = "contextPath";
    public static String cookie = "Cookie";
    public static String coreInfoCount = "coreInfoCount";
    public static String coreLicensingInfos = "coreLicensingInfos";
    public static String count = "count";
    public static String createdAt = "createdAt";
    public static String creatorId = "creatorId";
    public static String credentialCount = "credentialCount";
    public static String credentialId = "credentialId";
    public static String crypted = "crypted";
    public static String currentLoggedInUserCount = "currentLoggedInUserCount";
    public static String customSubscriptionEmail = "customSubscriptionEmail";
    public static String customSubscriptionEmailEnabled = "customSubscriptionEmailEnabled";
    public static String customSubscriptionFooter = "customSubscriptionFooter";
    public static String customSubscriptionFooterEnabled = "customSubscriptionFooterEnabled";
    public static String customizedViewId = "customizedViewId";
    public static String customLogoLink = "customLogoLink";
    /**
     * The value is capitalized as "Daily", so comparing it with "daily" fails under equals.
     */
    public static String Daily = "Daily";
    public static String data = "data";
    public static String data_class = "data_class";
    public static String databaseCount = "databaseCount";
    public static String databaseId = "databaseId";
    public static String datasource = "datasource";
    /**
     * The capitalized plural "Datasources" is distinct from datasource ("datasource"); only the
     * lowercase singular goes into shareContentTypes.
     */
    public static String Datasources = "Datasources";
    public static String databaseUsername = "databaseUsername";
    public static String datasource_id = "datasource_id";
    public static String datasourceCount = "datasourceCount";
    public static String datasourceHelpUrl = "datasourceHelpUrl";
    public static String datasourceId = "datasourceId";
    public static String datasourceName = "datasourceName";
    public static String dataSyncEnabled = "dataSyncEnabled";
    public static String dataSyncNextEnabled = "dataSyncNextEnabled";
    public static String dataConnectionsCount = "dataConnectionsCount";
    public static String dataConnectionId = "dataConnectionId";
    public static String dataAlertCount = "dataAlertCount";
    public static String dataAlertId = "dataAlertId";
    public static String dataAlertIds = "dataAlertIds";
    public static String dataAlertCondition = "dataAlertCondition";
    public static String dataAlertSpecification = "dataAlertSpecification";
    public static String dataCondition = "dataCondition";
    public static String dataConditionType = "dataConditionType";
    /**
     * The three dataConditionType* values are PascalCase words ("Always", "Constant",
     * "DataPresent"), unlike the camel-case key strings around them, so they must be compared in
     * exactly that case.
     */
    public static String dataConditionTypeAlways = "Always";
    public static String dataConditionTypeConstant = "Constant";
    public static String dataConditionTypeDataPresent = "DataPresent";

    public static String date = "date";
    public static String datetime = "datetime";
    public static String defaultDomain = "defaultDomain";
    public static String defaultLanguage = "defaultLanguage";
    public static String defaultLocale = "defaultLocale";
    public static String defaultStartPage = "defaultStartPage";
    public static String defaultSubscriptionsEmail = "defaultSubscriptionsEmail";
    public static String defaultViewId = "defaultViewId";
    public static String definition = "definition";
    public static String del = "del";
    public static String deny_raw_data_access = "deny_raw_data_access";
    public static String description = "description";
    public static String dest = "dest";
    public static String detailedMessage = "detailedMessage";
    public static String device_id = "device_id";
    public static String device_name = "device_name";
    public static String device = "device";
    public static String deviceIds = "deviceIds";
    public static String displayMode = "displayMode";
    public static String displayName = "displayName";
    public static String displayTabs = "displayTabs";
    public static String domainCount = "domainCount";
    public static String domainFamily = "domainFamily";
    public static String domainGroupCount = "domainGroupCount";
    public static String domainId = "domainId";
    public static String domainName = "domainName";
    public static String domainShortName = "domainShortName";
    public static String domainType = "domainType";
    public static String domainUserCount = "domainUserCount";
    public static String download = "download";
    public static String downloadable = "downloadable";
    /**
     * The value is snake-case "download_uri", while downloadUrL below holds camel-case
     * "downloadUrl". The field names' capital L and their Uri/Url split do not match the values,
     * so rely on the values.
     */
    public static String downloadUri = "download_uri";
    public static String downloadUrL = "downloadUrl";
    public static String editUrl = "editUrl";
    public static String email = "email";
    public static String emailAddresses = "emailAddresses";
    public static String embed = "embed";
    public static String embeddedCredentialsEnabled = "embeddedCredentialsEnabled";
    public static String embedPassword = "embedPassword";
    /**
     * Holds the five-letter word "empty", not an empty string: empty.isEmpty() is false and
     * empty.length() is 5.
     */
    public static String empty = "empty";
    public static String enabled = "enabled";
    public static String enabledForLinkedTasks = "enabledForLinkedTasks";
    public static String encryptedPassword = "encryptedPassword";
    public static String encryptedPasswordKeyId = "encryptedPasswordKeyId";
    public static String errorCode = "errorCode";
    public static String errorCount = "errorCount";
    public static String errorDetails = "errorDetails";
    public static String errorId = "errorId";
    public static String errorMessage = "errorMessage";
    public static String exit_code = "exit_code";
    public static String existsOnServer = "existsOnServer";
    public static String existsOnSite = "existsOnSite";
    public static String expectedRefreshDuration = "expectedRefreshDuration";
    public static String exponent = "exponent";
    public static String expiration = "expiration";
    public static String expires_in = "expires_in";
    public static String failed = "failed";
    public static String favorite = "favorite";
    public static String favoriteCount = "favoriteCount";
    public static String favoriteId = "favoriteId";
    public static String favoriteIdToMoveAfter = "favoriteIdToMoveAfter";
    public static String orderings = "orderings";
    public static String favorites = "favorites";
    public static String favoritesTotal = "favoritesTotal";
    public static String field = "field";
    public static String fieldCount = "fieldCount";
    /**
     * datasourceFieldsArray further down holds the same "fields", so the two values are equal and
     * would collide as keys of one map. They are separate references, so reassigning one leaves
     * the other unchanged.
     */
    public static String fields = "fields";
    public static String file_type = "file_type";
    public static String filename = "filename";
    public static String filePath = "filePath";
    public static String filter = "filter";
    /**
     * A field cannot be named final, because that is a Java keyword, so the value "final" sits
     * under finalSchedule; clazz does the same for "class".
     */
    public static String finalSchedule = "final";
    public static String flag = "flag";
    public static String flow = "flow";
    public static String format = "format";
    public static String friendly_name = "friendly_name";
    public static String friendlyName = "friendlyName";
    public static String full_keychain_key = "full_keychain_key";
    public static String fullname = "fullname";
    public static String getUrl = "getUrl";
    /**
     * globalKey reads this two-character prefix "G:" each time it runs. Because the field is not
     * final, reassigning it changes every later globalKey result, while strings already built keep
     * the old prefix.
     */
    public static String global = "G:";
    public static String grant_type = "grant_type";
    public static String grantLicenseMode = "grantLicenseMode";
    public static String groupCount = "groupCount";
    public static String groupFriendlyName = "groupFriendlyName";
    public static String groupId = "groupId";
    public static String groupIds = "groupIds";
    public static String groupName = "groupName";
    public static String groups = "groups";
    public static String groupsAndUsersCount = "groupsAndUsersCount";
    public static String guestEnabled = "guestEnabled";
    public static String guid = "guid";
    public static String ha2Enabled = "ha2Enabled";
    public static String ha2FilestoreEnabled = "ha2FilestoreEnabled";
    public static String has_storage_quota = "has_storage_quota";
    public static String hasEmbeddedPassword = "hasEmbeddedPassword";
    public static String hasExtracts = "hasExtracts";
    public static String hasIncrementalExtract = "hasIncrementalExtract";
    public static String hasThirdPartyAuthenticatedUsers = "hasThirdPartyAuthenticatedUsers";
    public static String headers = "headers";
    public static String helpEdition = "helpEdition";
    public static String height = "height";
    public static String hid = "hid";
    public static String hidden = "hidden";
    public static String hitsTotal = "hitsTotal";
    public static String hitsSeriesCount = "hitsSeriesCount";
    public static String hitsLastTwoWeeksTotal = "hitsLastTwoWeeksTotal";
    public static String hitsLastOneMonthTotal = "hitsLastOneMonthTotal";
    public static String hitsLastThreeMonthsTotal = "hitsLastThreeMonthsTotal";
    public static String hitsLastTwelveMonthsTotal = "hitsLastTwelveMonthsTotal";
    public static String html_page = "html_page";
    public static String id = "id";
    public static String idpSloUrl = "idpSloUrl";
    public static String ids = "ids";
    public static String imageUrl = "imageUrl";
    public static String impersonate_groupname = "impersonate_groupname";
    public static String impersonate_username = "impersonate_username";
    public static String include_files = "include_files";
    public static String includeGuestIfEnabled = "includeGuestIfEnabled";
    public static String includeRemoteAgent = "includeRemoteAgent";
    public static String incremental_schedule_ids = "incremental_schedule_ids";
    public static String index = "index";
    public static String initial = "initial";
    public static String intent = "intent";
    public static String interval = "interval";
    /**
     * The value "instanceURL" has URL in capitals, while the field name is all lowercase.
     */
    public static String instanceurl = "instanceURL";
    public static String isAllUsersGroup = "isAllUsersGroup";
    public static String isCertified = "isCertified";
    public static String isDBCallNeeded = "isDBCallNeeded";
    public static String isCore = "isCore";
    public static String isGuest = "isGuest";
    public static String isGuestAllowed = "isGuestAllowed";
    public static String isHierarchical = "isHierarchical";
    public static String isRestrictedTrustedTicketSession = "isRestrictedTrustedTicketSession";
    public static String isUserSetTimeZone = "isUserSetTimeZone";
    /**
     * The value is "public", a Java keyword that cannot be a field name, so it sits under
     * isPublic.
     */
    public static String isPublic = "public";
    public static String isValid = "isValid";
    public static String job_id = "job_id";
    public static String jobName = "jobName";
    public static String json = "json";
    public static String keychain = "keychain";
    public static String keychain_available = "keychain_available";
    public static String keychainEntryId = "keychainEntryId";
    public static String keyId = "keyId";
    /**
     * The value is all-lowercase "keyname", unlike the field name keyName.
     */
    public static String keyName = "keyname";
    public static String label = "label";
    public static String labelMatchText = "labelMatchText";
    public static String language = "language";
    public static String lastAccessedTime = "lastAccessedTime";
    public static String lastRefreshedAt = "lastRefreshedAt";
    public static String datasourceModifiedAt = "datasourceModifiedAt";
    public static String hasAlert = "hasAlert";
    public static String lastRunAt = "lastRunAt";
    public static String lastSignIn = "lastSignIn";
    public static String lastSuccessAt = "lastSuccessAt";
    public static String launchWebAuthoring = "launchWebAuthoring";
    public static String licenseLevel = "licenseLevel";
    public static String linkedTaskItems = "linkedTaskItems";
    public static String linkTexts = "linkTexts";
    public static String linkUrls = "linkUrls";
    public static String liveDBAvailable = "liveDBAvailable";
    public static String locale = "locale";
    public static String logicalServerInstanceId = "logicalServerInstanceId";
    public static String loginAt = "loginAt";

    public static String logoutEnabled = "logoutEnabled";
    public static String logsUpToDate = "logsUpToDate";
    /**
     * Four identical 65-character pieces join into one 260-character value. Each piece holds the
     * 26 lowercase letters, the 12 characters "012345678910" and 27 punctuation marks. The value
     * has no quote, backslash, space or capital letter, and its length is fixed, so it exceeds any
     * length limit below 260.
     */
    public static String longString = "abcdefghijklmnopqrstuvwxyz012345678910!@#$%^&*()-=`,./;[]<>?:{}_+"
            + "abcdefghijklmnopqrstuvwxyz012345678910!@#$%^&*()-=`,./;[]<>?:{}_+"
            + "abcdefghijklmnopqrstuvwxyz012345678910!@#$%^&*()-=`,./;[]<>?:{}_+"
            + "abcdefghijklmnopqrstuvwxyz012345678910!@#$%^&*()-=`,./;[]<>?:{}_+";
    public static String luid = "luid";
    public static String machineId = "machineId";
    public static String major = "major";
    public static String markupText = "markupText";
    public static String maxStats = "maxStats";
    public static String maxSiteRole = "maxSiteRole";
    public static String maintenance = "maintenance";
    public static String md5 = "md5";
    public static String memberCount = "memberCount";
    public static String members = "members";
    public static String mentions = "mentions";
    public static String message = "message";
    public static String messages = "messages";
    public static String metadata = "metadata";
    public static String metricData = "metricData";
    public static String metric = "metric";
    public static String metricDefinition = "metricDefinition";
    public static String metricDescription = "metricDescription";
    public static String metricIds = "metricIds";
    public static String metricName = "metricName";
    public static String metricsEnabled = "metricsEnabled";
    public static String minor = "minor";
    public static String minimumSiteRole = "minimumSiteRole";
    public static String minusDays = "minusDays";
    public static String mobile = "mobile";
    /**
     * Equals ":" + mobile and is seven characters long, a colon-prefixed form that equals treats
     * as different from mobile.
     */
    public static String colonMobile = ":mobile";
    public static String modulus = "modulus";
    public static String moreItems = "moreItems";
    public static String mostRecentFailureAt = "mostRecentFailureAt";
    public static String name = "name";
    public static String nestedProjectsPermissionsIncluded = "nestedProjectsPermissionsIncluded";
    public static String newEncryptedPassword = "newEncryptedPassword";
    public static String newPassword = "newPassword";
    public static String newWorkbookUrl = "newWorkbookUrl";
    public static String no_children = "no_children";
    /**
     * Three distinct spellings live here: no_extract, noextract and noExtract hold "no_extract",
     * "noextract" and "noExtract". Because equals is sensitive to case and separators, none of
     * them matches another.
     */
    public static String no_extract = "no_extract";
    public static String no_overwrite = "no_overwrite";
    public static String noextract = "noextract";
    public static String noExtract = "noExtract";
    public static String nonce = "nonce";
    public static String notificationIntervalInMinutes = "notificationIntervalInMinutes";
    public static String numberOfSites = "numberOfSites";
    public static String numCores = "numCores";
    public static String numMachineCores = "numMachineCores";
    public static String numLicensedCores = "numLicensedCores";
    public static String numLicensedUsers = "numLicensedUsers";
    public static String numRemainingSeats = "numRemainingSeats";
    public static String numSeats = "numSeats";
    public static String numUnlicensedUsers = "numUnlicensedUsers";
    public static String oauthGoogleEnabled = "oauthGoogleEnabled";
    public static String oauthSalesforceEnabled = "oauthSalesforceEnabled";
    public static String object = "object";
    public static String objectId = "objectId";
    public static String objectName = "objectName";
    public static String objectType = "objectType";
    public static String objectTypes = "objectTypes";
    public static String offlineHelpEnabled = "offlineHelpEnabled";
    public static String offset = "offset";
    public static String oldEncryptedPassword = "oldEncryptedPassword";
    public static String oldPassword = "oldPassword";
    /**
     * The hyphenated values "on-login" here and "on-sync" in onSync differ in separator from their
     * camel-case field names.
     */
    public static String onLogin = "on-login";
    public static String onSync = "on-sync";
    public static String order = "order";
    public static String owner = "owner";
    public static String owner_id = "owner_id";
    public static String ownerCount = "ownerCount";
    public static String ownerEmail = "ownerEmail";
    public static String ownerId = "ownerId";
    public static String ownerLuid = "ownerLuid";
    public static String ownerName = "ownerName";
    public static String p = "p";
    public static String page = "page";
    public static String pageWithToken = "pageWithToken";
    public static String page_size = "page_size";
    public static String parallel = "parallel";
    public static String params = "params";
    public static String parentId = "parentId";
    public static String parentType = "parentType";
    public static String password = "password";
    public static String patch = "patch";
    public static String path = "path";
    public static String percentComplete = "percentComplete";
    public static String permissions = "permissions";
    public static String permissionsGranteesCount = "permissionsGranteesCount";
    public static String permissionsProjectCount = "permissionsProjectCount";
    public static String controlledPermissionsEnabled = "controlledPermissionsEnabled";
    public static String idCount = "idCount";
    public static String pixelRatio = "pixelRatio";
    public static String plainText = "plainText";
    public static String port = "port";
    public static String preview = "preview";
    public static String priority = "priority";
    public static String process = "process";
    public static String processCount = "processCount";
    public static String processHost = "processHost";
    public static String processPort = "processPort";
    public static String processType = "processType";
    public static String product = "product";
    public static String productKeyCount = "productKeyCount";
    public static String productKeyInfos = "productKeyInfos";
    public static String project = "project";
    public static String project_id = "project_id";
    public static String project_name = "project_name";
    public static String projectCount = "projectCount";
    public static String parentProjectId = "parentProjectId";
    public static String parentProjectPath = "parentProjectPath";
    public static String projectCreatedAt = "projectCreatedAt";
    public static String projectDatasourceCount = "projectDatasourceCount";
    public static String projectDescription = "projectDescription";
    public static String projectId = "projectId";
    public static String projectName = "projectName";
    public static String projectOwnerId = "projectOwnerId";
    public static String projectOwnerLuid = "projectOwnerLuid";
    public static String projectUpdatedAt = "projectUpdatedAt";
    public static String projectViewCount = "projectViewCount";
    public static String projectWorkbookCount = "projectWorkbookCount";
    public static String publisher = "publisher";
    public static String query = "query";
    public static String randomlyDistributedHits = "randomlyDistributedHits";
    public static String readOnly = "readOnly";
    public static String reason = "reason";
    public static String recents = "recents";
    public static String recipients = "recipients";
    public static String redirect = "redirect";
    public static String redirectUrl = "redirectUrl";
    public static String redirUrl = "redirUrl";
    public static String refreshMode = "refreshMode";
    /**
     * Pairs with refreshTokenEnabled: "refresh_token_enabled" and "refreshTokenEnabled" are
     * different strings, so each must be used where its exact spelling is expected. tabs_allowed
     * and tabsAllowed split the same way.
     */
    public static String refresh_token = "refresh_token";
    public static String refresh_token_enabled = "refresh_token_enabled";
    public static String refreshExtract = "refreshExtract";
    public static String refreshTokenEnabled = "refreshTokenEnabled";
    public static String refreshType = "refreshType";
    public static String remoteUser = "remoteUser";
    public static String removeFromGroupIds = "removeFromGroupIds";
    public static String removeFromSiteIds = "removeFromSiteIds";
    public static String rebildingSearchIndex = "rebildingSearchIndex";
    public static String rebuildSearchIndex = "rebuildSearchIndex";
    public static String repository_url = "repository_url";
    public static String repositoryUrl = "repositoryUrl";
    /**
     * requestid is all lowercase, so it differs from a camel-case "requestId", which this class
     * does not define.
     */
    public static String requestid = "requestid";
    public static String resourceCountFilter = "resourceCountFilter";

    public static String resourceFilename = "resourceFilename";
    public static String resourceId = "resourceId";
    public static String resourcesFolder = "resourcesFolder";
    public static String resourceType = "resourceType";
    public static String response = "response";
    public static String responseBody = "responseBody";
    public static String responseCode = "responseCode";
    public static String result = "result";
    public static String revision = "revision";
    public static String runNextAt = "runNextAt";
    public static String salesforce = "salesforce";
    public static String samlRequest = "samlRequest";
    public static String savedAccessTokensEnabled = "savedAccessTokensEnabled";
    public static String savedPasswordsEnabled = "savedPasswordsEnabled";
    public static String scheduledActiveDirectorySyncEnabled = "scheduledActiveDirectorySyncEnabled";
    public static String schedule_ids = "schedule_ids";
    public static String schedule_type = "schedule_type";
    public static String scheduleCount = "scheduleCount";
    public static String scheduled_action = "scheduled_action";
    public static String scheduleDetails = "scheduleDetails";
    public static String scheduledAction = "scheduledAction";
    public static String scheduleId = "scheduleId";
    public static String schedule = "schedule";
    public static String schedules = "schedules";
    public static String scheduleName = "scheduleName";
    public static String scheduleType = "scheduleType";
    public static String schedulingEnabled = "schedulingEnabled";
    /**
     * The value is the single letter "s", not "search", so text containing "search" does not match
     * it.
     */
    public static String search = "s";
    public static String seatLicensingInfo = "seatLicensingInfo";
    public static String serial = "serial";
    public static String server = "server";
    public static String hasServerDisplay = "hasServerDisplay";
    public static String serverAdmin = "serverAdmin";
    public static String serverName = "serverName";
    public static String serverPort = "serverPort";
    public static String session_id = "session_id";
    public static String sessionIdleLimitSeconds = "sessionIdleLimitSeconds";
    public static String setDescription = "setDescription";
    public static String setDisplayTabs = "setDisplayTabs";
    public static String setName = "setName";
    public static String setOwner = "setOwner";
    public static String setPermissions = "setPermissions";
    public static String setProject = "setProject";
    public static String setTags = "setTags";
    public static String setting = "setting";
    public static String settings = "settings";
    public static String sheetCount = "sheetCount";
    public static String sheettype = "sheettype";
    public static String show_contents = "show_contents";
    public static String shouldShareThumbnail = "shouldShareThumbnail";
    public static String site_id = "site_id";
    public static String site_luid = "site_luid";
    public static String site_name = "site_name";
    public static String site_namespace = "site_namespace";
    public static String site_prefix = "site_prefix";
    public static String site_role = "site_role";
    public static String siteAdminBridgeSettings = "siteAdminBridgeSettings";
    public static String siteAdminsCanAddUsers = "siteAdminsCanAddUsers";
    public static String siteAdminSettings = "siteAdminSettings";
    public static String siteAdminSettingsEnabled = "siteAdminSettingsEnabled";
    public static String siteCount = "siteCount";
    public static String siteId = "siteId";
    public static String siteLuid = "siteLuid";
    public static String siteName = "siteName";
    public static String siteRole = "siteRole";
    public static String sitesCount = "sitesCount";
    public static String siteUrlName = "siteUrlName";
    public static String size = "size";
    public static String solr_wait_required = "solr_wait_required";
    public static String solr_wait_time = "solr_wait_time";
    public static String sort = "sort";
    public static String sortColumn = "sortColumn";
    public static String spaceCount = "spaceCount";
    public static String startIndex = "startIndex";
    public static String state = "state";
    public static String status = "status";
    public static String statFields = "statFields";
    public static String startPage = "startPage";
    public static String statusCode = "statusCode";
    public static String storage_quota = "storage_quota";
    public static String storageQuotaBytes = "storageQuotaBytes";
    public static String storageQuotaEnabled = "storageQuotaEnabled";
    public static String storageQuotaPercentUsed = "storageQuotaPercentUsed";
    public static String storageUsedBytes = "storageUsedBytes";
    public static String subject = "subject";
    public static String Subscription = "Subscription";
    public static String subscriptionCount = "subscriptionCount";
    public static String subscriptionId = "subscriptionId";
    public static String subscriptionIds = "subscriptionIds";
    public static String subscriptionMessage = "subscriptionMessage";
    public static String subscriptionsEnabled = "subscriptionsEnabled";
    public static String subscriptionSettings = "subscriptionSettings";
    public static String succeeded = "succeeded";
    public static String supportHost = "supportHost";
    public static String supportPath = "supportPath";
    public static String subscriptionsTotal = "subscriptionsTotal";
    public static String suspended = "suspended";
    public static String sheetImageEnabled = "sheetImageEnabled";
    public static String sheetImageMaxAgeCeiling = "sheetImageMaxAgeCeiling";
    public static String sheetImageMaxAgeFloor = "sheetImageMaxAgeFloor";
    public static String tableau_locale = "tableau_locale";
    public static String tabs_allowed = "tabs_allowed";
    public static String tabsAllowed = "tabsAllowed";
    public static String tag = "tag";
    public static String tagCount = "tagCount";
    public static String tagName = "tagName";
    public static String tags = "tags";
    public static String target = "target";
    public static String target_site = "target_site";
    public static String targetId = "targetId";
    public static String targetIds = "targetIds";
    public static String targetType = "targetType";
    public static String taskCount = "taskCount";
    public static String taskId = "taskId";
    public static String tde_upload_id = "tde_upload_id";
    public static String tds_upload_id = "tds_upload_id";
    public static String test_method = "test_method";
    public static String test_query = "test_query";
    public static String text = "text";
    public static String thirdPartyAuthState_allowed = "thirdPartyAuthState_allowed";
    public static String thirdPartyAuthState_enabled = "thirdPartyAuthState_enabled";
    public static String thirdPartyAuthState_serverEnabled = "thirdPartyAuthState_serverEnabled";
    public static String threshold = "threshold";
    public static String thumbnail = "thumbnail";
    public static String thumbnailUrl = "thumbnailUrl";
    public static String timeout = "timeout";
    /**
     * The date-pattern letters read as follows: yyyy is the year, MM the month and dd the day,
     * then a quoted literal T. HH is the hour of day, mm the minute and ss the second, followed by
     * six S fraction letters with no separator before them.
     */
    public static String timestampFromat = "yyyy-MM-dd'T'HH:mm:ssSSSSSS'Z";
    public static String timeZone = "timeZone";
    public static String timeZoneId = "timeZoneId";
    public static String title = "title";
    public static String hitsTimeSeries = "hitsTimeSeries";
    public static String token = "token";
    public static String token_type = "token_type";
    public static String token_hint = "token_hint";
    /**
     * total, total_count and totalCount are three distinct strings, so a reader that accepts more
     * than one spelling must check each one.
     */
    public static String total = "total";
    public static String total_count = "total_count";
    public static String totalCount = "totalCount";
    public static String totalhits = "totalhits";
    public static String trusted_ticket = "trusted_ticket";
    public static String trustedTicket = "trustedTicket";
    public static String twb_upload_id = "twb_upload_id";
    public static String type = "type";
    public static String update_mode = "update_mode";
    public static String updateDisplayNameAllowed = "updateDisplayNameAllowed";
    public static String updateEmailAllowed = "updateEmailAllowed";
    public static String updatedAt = "updatedAt";

    public static String uploadData = "uploadData";
    public static String uploadGuid = "uploadGuid";
    public static String uploadTotal = "uploadTotal";
    public static String url = "url";
    public static String url_name = "url_name";
    public static String url_namespace = "url_namespace";
    public static String urlName = "urlName";
    public static String useCustomLogo = "useCustomLogo";
    /**
     * A snake-case value, "use_remote_query_agent", sits behind a camel-case field name;
     * includeRemoteAgent holds a different camel-case string.
     */
    public static String useRemoteQueryAgent = "use_remote_query_agent";
    public static String userCount = "userCount";
    public static String userFriendlyName = "userFriendlyName";
    public static String userId = "userId";
    public static String userIds = "userIds";
    public static String userImage = "userImage";
    /**
     * username ("username") and userName ("userName") differ only in one capital letter. equals
     * tells them apart, so choosing the wrong field silently misses a match.
     */
    public static String username = "username";
    public static String userName = "userName";
    public static String usernames = "usernames";
    public static String userQuota = "userQuota";
    public static String userQuotaMode = "userQuotaMode";
    /**
     * The upper-case values "FULL" and "LIMITED" follow the style of commentableTypeView rather
     * than the camel case of the key strings.
     */
    public static String userVisibilityFull = "FULL";
    public static String userVisibilityLimited = "LIMITED";
    public static String usageInfo = "usageInfo";
    public static String value = "value";
    public static String version = "version";
    /**
     * Capitalized "View" is lowercased to "view" when shareContentTypes is built; the plural Views
     * is not part of that list.
     */
    public static String View = "View";
    public static String Views = "Views";
    public static String view_id = "view_id";
    public static String viewCount = "viewCount";
    public static String viewCreatedAt = "viewCreatedAt";
    public static String viewId = "viewId";
    public static String viewIndex = "viewIndex";
    public static String viewName = "viewName";
    public static String viewPreviewUrl = "viewPreviewUrl";
    public static String viewRepositoryUrl = "viewRepositoryUrl";
    public static String viewsCount = "viewsCount";
    public static String viewTitle = "viewTitle";
    public static String viewUpdatedAt = "viewUpdatedAt";
    public static String viewWorkbookUrl = "viewWorkbookUrl";
    public static String vizSnapshot = "vizSnapshot";
    public static String vizSnapshotId = "vizSnapshotId";
    public static String webclient = "webclient";
    public static String width = "width";
    public static String with_transaction = "with_transaction";
    /**
     * Lowercased to "workbook" for shareContentTypes at class initialization; the list keeps that
     * result even if this field is reassigned later.
     */
    public static String Workbook = "Workbook";
    public static String Workbooks = "Workbooks";
    public static String workbookCount = "workbookCount";
    public static String workbookCreatedAt = "workbookCreatedAt";
    public static String workbookDefaultViewId = "workbookDefaultViewId";
    public static String workbookDescription = "workbookDescription";
    public static String workbookDisplayTabs = "workbookDisplayTabs";
    public static String workbookHasExtracts = "workbookHasExtracts";
    public static String workbookId = "workbookId";

    public static String workbookName = "workbookName";
    public static String workbookOwnerId = "workbookOwnerId";
    public static String workbookProjectId = "workbookProjectId";
    public static String workbookRepositoryUrl = "workbookRepositoryUrl";
    public static String workbookSheetCount = "workbookSheetCount";
    public static String workbookSize = "workbookSize";
    public static String workbookTags = "workbookTags";
    public static String workbookThumbnailUrl = "workbookThumbnailUrl";
    public static String workbookUpdatedAt = "workbookUpdatedAt";
    public static String workgroup_session_id = "workgroup_session_id";
    public static String workgroup_session_id_ispersistent = "workgroup_session_id_ispersistent";
    public static String xForwardedFor = "xForwardedFor";
    public static String xml = "xml";
    public static String xmlDoc = "xmlDoc";
    public static String xmlApiUrlSuffix = "xmlApiUrlSuffix";
    /**
     * The value "XSRF-TOKEN" is upper case and contains a hyphen; Java identifiers cannot contain
     * a hyphen, so the field name uses an underscore.
     */
    public static String xsrf_token = "XSRF-TOKEN";
    public static String publishable = "publishable";
    /**
     * The value is snake-case "extract_required" under a camel-case name, while publishable above
     * keeps its name and value identical.
     */
    public static String extractRequired = "extract_required";

    /**
     * Builds a prefixed key by reading global at call time. For example, globalKey(siteId) with
     * siteId holding "siteId" returns "G:siteId".
     */
    public static String globalKey(String key) {
        // String concatenation does not throw on null: a null key gives "G:null", and a null
        // global would give "null" followed by the key, so callers must pass a real key.
        return global + key;
    }

    /**
     * Built once at class initialization from View and Workbook lowercased, plus four fields that
     * are already lowercase, giving [view, workbook, project, datasource, flow, metric];
     * contains("View") is false. Arrays.asList returns a fixed-size list backed by an array, so
     * set works but add or remove throw UnsupportedOperationException. Reassigning a source field
     * later does not update the list.
     */
    public static List<String> shareContentTypes = Arrays.asList(View.toLowerCase(), Workbook.toLowerCase(), project,
            datasource, flow, metric);

    /**
     * clazz holds "class", a Java keyword that cannot serve as a field name.
     */
    public static String clazz = "class";
    public static String dbname = "dbname";
    public static String knowntables = "knowntables";
    public static String selectedtables = "selectedtables";
    public static String responseUuid = "responseUuid";
    public static String algorithm = "algorithm";
    public static String rankedTables = "rankedTables";
    /**
     * The value "rankedItems" does not mention datasources, and datasourceFieldsArray repeats the
     * value of fields, so look up these keys by value, not by name.
     */
    public static String rankedDatasources = "rankedItems";
    public static String datasourceFieldsArray = "fields";
    /**
     * The value "tablesViewModel" differs from the field name, while fullTableName and
     * shortTableName below keep name and value equal.
     */
    public static String datasourceTablesArray = "tablesViewModel";
    public static String fullTableName = "fullTableName";
    public static String shortTableName = "shortTableName";
    public static String rank = "rank";
    public static String score = "score";
    public static String join = "join";
    public static String relation = "relation";

    /**
     * Declared after shareContentTypes, which reads only fields declared above it by simple name,
     * so fields added down here cannot reach that list. Moving one of its source fields below that
     * declaration would turn the read into an illegal forward reference, which Java rejects.
     */
    public static String readState = "readState";

}

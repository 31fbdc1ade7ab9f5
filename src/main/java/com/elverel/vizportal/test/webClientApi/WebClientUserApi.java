/*
 * Wraps each user- and group-related web client call in a typed method. The arguments become a
 * String-to-String parameter map, the matching method object from the apiMethods package runs with
 * that map, and its raw response map goes to WebClientResponse.create together with the view model
 * class to bind. Scalar arguments are sent by toString, while lists and structured arguments are
 * sent as JSON text through one shared Jackson ObjectMapper, and null arguments are mostly left
 * out of the map. The paged list queries share callCollectionMethod for their filter, paging, sort
 * and wait-time parameters. Each call builds a fresh map and a fresh method object, so calls share
 * no state beyond the static mapper and the cached instance.
 */
package com.elverel.vizportal.test.webClientApi;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elverel.vizportal.test.apiMethods.webClient.AddUsersToSiteMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CreateGroupMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CreateLocalServerUserMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CreateLocalSiteSamlUserMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CreateLocalUserMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteGroupsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteServerUsersMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteUsersMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetGroupMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetGroupsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetLastActiveDirectoryGroupsSyncTimeMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetServerUsersMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSiteUsersMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSuspendedDataAlertNotificationSettingMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSuspendedSubscriptionNotificationSettingMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetUserImageMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetUserNamesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetUserSettingsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetUsersGroupMembershipMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetUsersMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetUsersSiteRolesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.ImportExternalUsersMethod;
import com.elverel.vizportal.test.apiMethods.webClient.ImportGroupMethod;
import com.elverel.vizportal.test.apiMethods.webClient.ImportServerUsersFromActiveDirectoryMethod;
import com.elverel.vizportal.test.apiMethods.webClient.ImportUsersFromActiveDirectoryMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RunActiveDirectoryGroupSyncTaskMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SyncActiveDirectoryGroupMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SyncActiveDirectoryGroupsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateGroupsMinimumSiteRoleMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateServerUsersAdminStatusMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateSuspendedDataAlertNotificationSettingMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateSuspendedSubscriptionNotificationSettingMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateUserAuthSettingsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateUserEmailMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateUserLanguageMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateUserLocalTimeZoneDataMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateUserLocaleMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateUsersAdminStatusMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateUsersGroupMembershipMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateUsersSiteRoleMethod;
import com.elverel.vizportal.test.apiMethods.webClient.WebClientAPIMethodBase;
import com.elverel.vizportal.test.webClientApi.viewmodels.ActionIdViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.CreateResultViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.Group;
import com.elverel.vizportal.test.webClientApi.viewmodels.GroupListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.GroupMembershipViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.NameAndDomain;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.PrincipalListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ResultsListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.TimeViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.User;
import com.elverel.vizportal.test.webClientApi.viewmodels.UserListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.UserSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.UserSiteRoleListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declared final, and its only fields are static, so any instance behaves like any other; the two
 * factories below differ only in whether the object is reused.
 */
public final class WebClientUserApi
{
    /**
     * Holds the instance handed out by getSingletonInstance; it stays null until that method is
     * first called.
     */
    private static WebClientUserApi s_webClientUserApi = null;

    /**
     * Returns a separate object on every call; because there is no per-instance state, it differs
     * from the cached instance only by identity.
     */
    public static WebClientUserApi getNewInstance() {
        return new WebClientUserApi();
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static WebClientUserApi getSingletonInstance() {
        if (s_webClientUserApi == null) {
            s_webClientUserApi = new WebClientUserApi();
        }
        return s_webClientUserApi;
    }

    /**
     * Private, so instances come only from getNewInstance or getSingletonInstance.
     */
    private WebClientUserApi(){}
    
    /**
     * Shared by every JSON-encoded parameter in this class; it is a default ObjectMapper with no
     * custom settings, so values are written by Jackson's default rules.
     */
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    /**
     * Stores paramValue.toString() under paramName, or leaves the map unchanged when the value is
     * null, so the key is then absent rather than present with a null value. For example, an
     * Integer 30 is sent as "30", a Boolean as "true" or "false", and an enum as whatever its
     * toString returns.
     */
    private static void addParamIfNotNull(Map<String, String> inputParams, String paramName, Object paramValue) {
        if (paramValue != null) {
            inputParams.put(paramName, paramValue.toString());
        }
    }
    
    /**
     * Serializes jsonObject to JSON text and stores it through addParamIfNotNull; a null object
     * adds nothing. A list of "a" and "b" becomes ["a","b"], and an empty list is still sent, as
     * [], rather than being omitted. Plain strings elsewhere go through addParamIfNotNull, which
     * sends them without the surrounding quotes that JSON encoding would add.
     */
    private static void addJsonParamIfNotNull(Map<String, String> inputParams, String paramName, Object jsonObject) {
        if (jsonObject != null) {
            try {
                addParamIfNotNull(inputParams, paramName, JSON_MAPPER.writeValueAsString(jsonObject));
            } catch (JsonProcessingException e) {
                // None of the methods here declares a throws clause, so this exception type must
                // be unchecked, and a serialization failure propagates straight out of the public
                // call before any request is run.
                throw new JsonSerializationException(e);
            }
        }
    }

    /**
     * Used by the five collection queries (groups, server users, site users, users and user
     * names). Filter, paging and sort order are JSON-encoded, while solrWaitTime is sent as plain
     * text, so 2000 becomes "2000". Any of the four arguments may be null and is then omitted. The
     * caller's method object is run with the map, and the raw response map is returned for the
     * caller to bind to its own view model.
     */
    private static Map<String, Object> callCollectionMethod(WebClientAPIMethodBase method,
                                                            FilterParams filter,
                                                            PagingParams pagingParams,
                                                            List<SortOrderClause> sortOrderClauseList,
                                                            Integer solrWaitTime) {
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.filter, filter);
        addJsonParamIfNotNull(inputParams, StringConstants.page, pagingParams);
        // The sort clauses go as a single JSON array under one key rather than as one key per
        // clause.
        addJsonParamIfNotNull(inputParams, StringConstants.order, sortOrderClauseList);
        addParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        // Added with put rather than addParamIfNotNull, because the helper would drop a null
        // value. HashMap accepts null values, so the key is present with null. Most methods that
        // run with a map add this entry in the same way; getUserSettings and getUserImage do not.
        inputParams.put(StringConstants.add_required_params, null);
        return method.run(inputParams);
    }

    /**
     * The usernames go as a JSON array and the site role by its enum toString; a null site role is
     * left out while the usernames are still sent.
     */
    public WebClientResponse<UserListViewModel> addUsersToSite(List<String> usernames, User.SiteRole siteRole) {
        AddUsersToSiteMethod method = new AddUsersToSiteMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.usernames, usernames);
        addParamIfNotNull(inputParams, StringConstants.siteRole, siteRole);
        inputParams.put(StringConstants.add_required_params, null);
        // The raw map returned by run is handed unchanged to WebClientResponse.create along with
        // the class to bind it to. Every typed method below ends with the same two steps.
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, UserListViewModel.class);
    }

    /**
     * siteRole and grantLicenseMode are free strings here rather than the User.SiteRole enum, so
     * any text is passed through as given; each null argument is omitted.
     */
    public WebClientResponse<CreateResultViewModel> createGroup(String name, String siteRole, String grantLicenseMode) {
        CreateGroupMethod method = new CreateGroupMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.name, name);
        addParamIfNotNull(inputParams, StringConstants.siteRole, siteRole);
        addParamIfNotNull(inputParams, StringConstants.grantLicenseMode, grantLicenseMode);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, CreateResultViewModel.class);
    }

    /**
     * domainName and name are both Strings, so swapped arguments still compile. The first argument
     * is sent under the domain-name key and the second under the name key. The result is bound to
     * ActionIdViewModel.
     */
    public WebClientResponse<ActionIdViewModel> syncActiveDirectoryGroup(String domainName, String name, String siteRole) {
        SyncActiveDirectoryGroupMethod method = new SyncActiveDirectoryGroupMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.name, name);
        addParamIfNotNull(inputParams, StringConstants.domainName, domainName);
        addParamIfNotNull(inputParams, StringConstants.siteRole, siteRole);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ActionIdViewModel.class);
    }

    /**
     * The group list is sent as JSON through the shared mapper. The response map from run is
     * discarded, so callers get no result or error view from this call.
     */
    public void syncActiveDirectoryGroups(List<NameAndDomain> groups) {
        SyncActiveDirectoryGroupsMethod method = new SyncActiveDirectoryGroupsMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.groups, groups);
        inputParams.put(StringConstants.add_required_params, null);
        method.run(inputParams);
    }

    /**
     * Sends the same name, domain and site role keys as syncActiveDirectoryGroup plus
     * grantLicenseMode, but binds the result as UserListViewModel instead of an action id.
     */
    public WebClientResponse<UserListViewModel> importActiveDirectoryGroup(String domainName, String name, String siteRole, String grantLicenseMode) {
        ImportGroupMethod method = new ImportGroupMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.name, name);
        addParamIfNotNull(inputParams, StringConstants.domainName, domainName);
        addParamIfNotNull(inputParams, StringConstants.siteRole, siteRole);
        addParamIfNotNull(inputParams, StringConstants.grantLicenseMode, grantLicenseMode);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, UserListViewModel.class);
    }

    /**
     * Uses the same four keys and result type as createLocalUser; only the method object that runs
     * differs. Each null field is omitted, so leaving out, say, email sends just the other three.
     */
    public WebClientResponse<UserListViewModel> createLocalServerUser(String username, String displayName, String password, String email) {
        CreateLocalServerUserMethod method = new CreateLocalServerUserMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.username, username);
        addParamIfNotNull(inputParams, StringConstants.displayName, displayName);
        addParamIfNotNull(inputParams, StringConstants.password, password);
        addParamIfNotNull(inputParams, StringConstants.email, email);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, UserListViewModel.class);
    }

    /**
     * Builds its parameters exactly as createLocalServerUser does, but runs CreateLocalUserMethod
     * instead.
     */
    public WebClientResponse<UserListViewModel> createLocalUser(String username, String displayName, String password, String email) {
        CreateLocalUserMethod method = new CreateLocalUserMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.username, username);
        addParamIfNotNull(inputParams, StringConstants.displayName, displayName);
        addParamIfNotNull(inputParams, StringConstants.password, password);
        addParamIfNotNull(inputParams, StringConstants.email, email);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, UserListViewModel.class);
    }

    /**
     * Adds authSetting as a plain string to the createLocalUser parameters; with a null
     * authSetting it sends the same four keys as createLocalUser.
     */
    public WebClientResponse<UserListViewModel> createLocalUserWithSiteSamlAuth(String username, String displayName,
                                                                                String password, String email, String authSetting) {
        CreateLocalSiteSamlUserMethod method = new CreateLocalSiteSamlUserMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.username, username);
        addParamIfNotNull(inputParams, StringConstants.displayName, displayName);
        addParamIfNotNull(inputParams, StringConstants.password, password);
        addParamIfNotNull(inputParams, StringConstants.email, email);
        addParamIfNotNull(inputParams, StringConstants.authSetting, authSetting);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, UserListViewModel.class);
    }

    /**
     * The ids go as a JSON array; a null list leaves the key out, while an empty list sends [].
     * The result is bound to ErrorListViewModel, unlike deleteServerUsers and deleteUsers, which
     * bind ResultsListViewModel.
     */
    public WebClientResponse<ErrorListViewModel> deleteGroups(List<String> ids) {
        DeleteGroupsMethod method = new DeleteGroupsMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    public WebClientResponse<ResultsListViewModel> deleteServerUsers(List<String> ids) {
        DeleteServerUsersMethod method = new DeleteServerUsersMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ResultsListViewModel.class);
    }

    public WebClientResponse<ResultsListViewModel> deleteUsers(List<String> ids) {
        DeleteUsersMethod method = new DeleteUsersMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ResultsListViewModel.class);
    }

    /**
     * Takes no arguments, so the map holds only the add_required_params entry.
     */
    public WebClientResponse<TimeViewModel> getLastActiveDirectoryGroupsSyncTime() {
        GetLastActiveDirectoryGroupsSyncTimeMethod method = new GetLastActiveDirectoryGroupsSyncTimeMethod();
        Map<String, String> inputParams = new HashMap<>();
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, TimeViewModel.class);
    }

    /**
     * The group id goes out as-is under the id key, and solrWaitTime goes as its decimal text;
     * either may be null and is then omitted.
     */
    public WebClientResponse<Group> getGroup(String id, Integer solrWaitTime) {
        GetGroupMethod method = new GetGroupMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.id, id);
        addParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, Group.class);
    }

    /**
     * The ids are sent as JSON under the userIds key, not under the ids key that getUsersSiteRoles
     * and the delete methods use.
     */
    public WebClientResponse<GroupMembershipViewModel> getUsersGroupMembership(List<String> userIds) {
        GetUsersGroupMembershipMethod method = new GetUsersGroupMembershipMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.userIds, userIds);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, GroupMembershipViewModel.class);
    }

    /**
     * One of five collection queries that differ only in the method object run and the view model
     * bound; all parameter handling lives in callCollectionMethod.
     */
    public WebClientResponse<GroupListViewModel> getGroups(FilterParams filter,
                                                           PagingParams pagingParams,
                                                           List<SortOrderClause> sortOrderClauseList,
                                                           Integer solrWaitTime) {
        GetGroupsMethod method = new GetGroupsMethod();
        Map<String, Object> responseMap = callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, GroupListViewModel.class);
    }

    /**
     * Takes the same parameters as getSiteUsers and getUsers; only GetServerUsersMethod and the
     * bound type set it apart.
     */
    public WebClientResponse<UserListViewModel> getServerUsers(FilterParams filter,
                                                               PagingParams pagingParams,
                                                               List<SortOrderClause> sortOrderClauseList,
                                                               Integer solrWaitTime) {
        GetServerUsersMethod method = new GetServerUsersMethod();
        Map<String, Object> responseMap = callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, UserListViewModel.class);
    }

    public WebClientResponse<UserListViewModel> getSiteUsers(FilterParams filter,
                                                             PagingParams pagingParams,
                                                             List<SortOrderClause> sortOrderClauseList,
                                                             Integer solrWaitTime) {
        GetSiteUsersMethod method = new GetSiteUsersMethod();
        Map<String, Object> responseMap = callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, UserListViewModel.class);
    }

    public WebClientResponse<UserListViewModel> getUsers(FilterParams filter,
                                                         PagingParams pagingParams,
                                                         List<SortOrderClause> sortOrderClauseList,
                                                         Integer solrWaitTime) {
        GetUsersMethod method = new GetUsersMethod();
        Map<String, Object> responseMap = callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, UserListViewModel.class);
    }

    /**
     * Unlike the collection queries, it takes only an id list, sent as JSON under the ids key,
     * with no filter, paging or wait time.
     */
    public WebClientResponse<UserSiteRoleListViewModel> getUsersSiteRoles(List<String> ids) {
        GetUsersSiteRolesMethod method = new GetUsersSiteRolesMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.ids, ids);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, UserSiteRoleListViewModel.class);
    }

    /**
     * Uses callCollectionMethod like the user queries, but binds the result as
     * PrincipalListViewModel.
     */
    public WebClientResponse<PrincipalListViewModel> getUserNames(FilterParams filter,
                                                                 PagingParams pagingParams,
                                                                 List<SortOrderClause> sortOrderClauseList,
                                                                 Integer solrWaitTime) {
        GetUserNamesMethod method = new GetUserNamesMethod();
        Map<String, Object> responseMap = callCollectionMethod(method, filter, pagingParams, sortOrderClauseList, solrWaitTime);
        return WebClientResponse.create(responseMap, PrincipalListViewModel.class);
    }

    /**
     * The email addresses are sent as a JSON array and the site role by its enum toString; a null
     * role is omitted.
     */
    public WebClientResponse<UserListViewModel> importExternalUsers(List<String> emailAddresses, User.SiteRole siteRole) {
        ImportExternalUsersMethod method = new ImportExternalUsersMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.emailAddresses, emailAddresses);
        addParamIfNotNull(inputParams, StringConstants.siteRole, siteRole);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, UserListViewModel.class);
    }

    /**
     * Takes no site role, so only the usernames array and the add_required_params entry are sent.
     */
    public WebClientResponse<UserListViewModel> importServerUsersFromActiveDirectory(List<String> usernames) {
        ImportServerUsersFromActiveDirectoryMethod method = new ImportServerUsersFromActiveDirectoryMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.usernames, usernames);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, UserListViewModel.class);
    }

    /**
     * Matches importServerUsersFromActiveDirectory, plus an optional site role sent by toString.
     */
    public WebClientResponse<UserListViewModel> importUsersFromActiveDirectory(List<String> usernames, User.SiteRole siteRole) {
        ImportUsersFromActiveDirectoryMethod method = new ImportUsersFromActiveDirectoryMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.usernames, usernames);
        addParamIfNotNull(inputParams, StringConstants.siteRole, siteRole);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, UserListViewModel.class);
    }

    /**
     * The id goes under the userId key. isUserSetTimeZone is a primitive, so it is autoboxed and
     * always sent as "true" or "false", while a null offset or timeZoneId is omitted. An offset of
     * -300 is sent as "-300".
     */
    public WebClientResponse<ErrorListViewModel> updateUserLocalTimeZoneData(String id, Integer offset, String timeZoneId, boolean isUserSetTimeZone) {
        UpdateUserLocalTimeZoneDataMethod method = new UpdateUserLocalTimeZoneDataMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.userId, id);
        addParamIfNotNull(inputParams, StringConstants.timeZoneId, timeZoneId);
        addParamIfNotNull(inputParams, StringConstants.offset, offset);
        addParamIfNotNull(inputParams, StringConstants.isUserSetTimeZone, isUserSetTimeZone);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * admin is a Boolean, so a null admin is left out while the user id array is still sent; true
     * and false are sent as "true" and "false".
     */
    public WebClientResponse<ErrorListViewModel> updateUsersAdminStatus(List<String> userIds, Boolean admin) {
        UpdateUsersAdminStatusMethod method = new UpdateUsersAdminStatusMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.userIds, userIds);
        addParamIfNotNull(inputParams, StringConstants.admin, admin);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Each of the three id lists is JSON-encoded separately and omitted if null, so a caller may
     * pass only additions or only removals.
     */
    public WebClientResponse<ErrorListViewModel> updateUsersGroupMembership(List<String> userIds, List<String> addToGroupIds, List<String> removeFromGroupIds) {
        UpdateUsersGroupMembershipMethod method = new UpdateUsersGroupMembershipMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.userIds, userIds);
        addJsonParamIfNotNull(inputParams, StringConstants.addToGroupIds, addToGroupIds);
        addJsonParamIfNotNull(inputParams, StringConstants.removeFromGroupIds, removeFromGroupIds);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * The site role is sent by its enum toString. The result is bound to ResultsListViewModel,
     * whereas updateUsersAdminStatus binds ErrorListViewModel.
     */
    public WebClientResponse<ResultsListViewModel> updateUsersSiteRole(List<String> userIds, User.SiteRole siteRole) {
        UpdateUsersSiteRoleMethod method = new UpdateUsersSiteRoleMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.userIds, userIds);
        addParamIfNotNull(inputParams, StringConstants.siteRole, siteRole);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ResultsListViewModel.class);
    }

    /**
     * minimumSiteRole is a plain string sent under its own key, not the siteRole key used by the
     * user updates; the group ids go as a JSON array.
     */
    public WebClientResponse<ResultsListViewModel> updateGroupsMinimumSiteRole(List<String> groupIds, String minimumSiteRole, String grantLicenseMode) {
        UpdateGroupsMinimumSiteRoleMethod method = new UpdateGroupsMinimumSiteRoleMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.groupIds, groupIds);
        addParamIfNotNull(inputParams, StringConstants.minimumSiteRole, minimumSiteRole);
        addParamIfNotNull(inputParams, StringConstants.grantLicenseMode, grantLicenseMode);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ResultsListViewModel.class);
    }

    /**
     * Takes the same parameters as updateUsersAdminStatus but runs the server-level method and
     * binds ResultsListViewModel.
     */
    public WebClientResponse<ResultsListViewModel> updateServerUsersAdminStatus(List<String> userIds, Boolean admin) {
        UpdateServerUsersAdminStatusMethod method = new UpdateServerUsersAdminStatusMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.userIds, userIds);
        addParamIfNotNull(inputParams, StringConstants.admin, admin);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ResultsListViewModel.class);
    }

    /**
     * The User.AuthRole value is sent by its toString under the authSetting key, the same key that
     * createLocalUserWithSiteSamlAuth fills from a string.
     */
    public WebClientResponse<ResultsListViewModel> updateUserAuthSettings(List<String> userIds, User.AuthRole authRole) {
        UpdateUserAuthSettingsMethod method = new UpdateUserAuthSettingsMethod();
        Map<String, String> inputParams = new HashMap<>();
        addJsonParamIfNotNull(inputParams, StringConstants.userIds, userIds);
        addParamIfNotNull(inputParams, StringConstants.authSetting, authRole);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ResultsListViewModel.class);
    }

    /**
     * userId is sent as it is.
     */
    public WebClientResponse<ViewModel> getSuspendedSubscriptionNotificationSetting(String userId) {
        // The user id goes under the id key, not the userId key that the email, language and
        // locale updates use.
        GetSuspendedSubscriptionNotificationSettingMethod method = new GetSuspendedSubscriptionNotificationSettingMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.id, userId);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ViewModel.class);
    }

    /**
     * Same encoding as getSuspendedSubscriptionNotificationSetting.
     */
    public WebClientResponse<ViewModel> getSuspendedDataAlertNotificationSetting(String userId) {
        GetSuspendedDataAlertNotificationSettingMethod method = new GetSuspendedDataAlertNotificationSettingMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.id, userId);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ViewModel.class);
    }

    /**
     * isEnabled is a primitive, so it is always sent. JSON-encoding a boolean gives the same text
     * as toString, true or false. userId is sent as in the getters.
     */
    public WebClientResponse<ViewModel> updateSuspendedSubscriptionNotificationSetting(String userId, boolean isEnabled) {
        UpdateSuspendedSubscriptionNotificationSettingMethod method = new UpdateSuspendedSubscriptionNotificationSettingMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.id, userId);
        addJsonParamIfNotNull(inputParams, StringConstants.enabled, isEnabled);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ViewModel.class);
    }

    /**
     * Builds the same parameters as updateSuspendedSubscriptionNotificationSetting but runs the
     * data alert method; isEnabled is JSON-encoded and so is always present.
     */
    public WebClientResponse<ViewModel> updateSuspendedDataAlertNotificationSetting(String userId, boolean isEnabled) {
        UpdateSuspendedDataAlertNotificationSettingMethod method = new UpdateSuspendedDataAlertNotificationSettingMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.id, userId);
        addJsonParamIfNotNull(inputParams, StringConstants.enabled, isEnabled);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ViewModel.class);
    }

    /**
     * Both values are plain strings, each omitted when null; the id goes under userId.
     */
    public WebClientResponse<ErrorListViewModel> updateUserEmail(String id, String email) {
        UpdateUserEmailMethod method = new UpdateUserEmailMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.userId, id);
        addParamIfNotNull(inputParams, StringConstants.email, email);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * The id is omitted when null, but the language is not.
     */
    public WebClientResponse<ErrorListViewModel> updateUserLanguage(String id, String language) {
        UpdateUserLanguageMethod method = new UpdateUserLanguageMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.userId, id);
        // Put directly rather than through addParamIfNotNull, so the language key is present even
        // when language is null, in which case it holds a null value.
        inputParams.put(StringConstants.language, language);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Mirrors updateUserLanguage: the id is dropped when null, while the locale key is always put,
     * even with a null value.
     */
    public WebClientResponse<ErrorListViewModel> updateUserLocale(String id, String locale) {
        UpdateUserLocaleMethod method = new UpdateUserLocaleMethod();
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.userId, id);
        inputParams.put(StringConstants.locale, locale);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Calls the no-argument run, so no parameter map and no add_required_params entry are passed;
     * the result is bound to ErrorListViewModel.
     */
    public WebClientResponse<ErrorListViewModel> runActiveDirectorySync() {
        RunActiveDirectoryGroupSyncTaskMethod method = new RunActiveDirectoryGroupSyncTaskMethod();
        Map<String, Object> responseMap = method.run();
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * Builds only the username and domain-name entries, omitting nulls, and adds no
     * add_required_params entry, unlike most methods here. The map is built before the method
     * object is created; neither step depends on the other, so the order has no effect.
     */
    public WebClientResponse<UserSettingsViewModel> getUserSettings(String username, String domainname) {
        Map<String, String> inputParams = new HashMap<>();
        addParamIfNotNull(inputParams, StringConstants.username, username);
        addParamIfNotNull(inputParams, StringConstants.domainName, domainname);
        GetUserSettingsMethod method = new GetUserSettingsMethod();
        Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, UserSettingsViewModel.class);
    }

    /**
     * Returns a single number from the raw response instead of a bound view model. imageUrl is put
     * directly, so the key is present even when the URL is null.
     */
    public int getUserImage(String imageUrl) {
        Map<String, String> inputParams = new HashMap<>();
        inputParams.put(StringConstants.imageUrl, imageUrl);
        GetUserImageMethod method = new GetUserImageMethod();
        Map<String, Object> responseMap = method.run(inputParams);
        // The cast and unboxing throw ClassCastException if the stored value is not an Integer,
        // and NullPointerException if the responseCode key is absent.
        return (Integer) responseMap.get(StringConstants.responseCode);
    }
}

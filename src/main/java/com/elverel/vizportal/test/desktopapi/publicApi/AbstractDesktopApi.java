/*
 * Wraps a set of desktop API calls behind typed Java methods. Each public method builds a
 * String-to-String parameter map, passes it to the run method of a newly created method object,
 * and wraps the returned Map in a response object. userLogin is the stateful entry point: it
 * stores the returned authenticity token and the site it was called with. Most later calls read
 * those two fields and first pass checkUserLoggedin, which throws until a login has produced a
 * token. Null arguments are left out of the map rather than sent as nulls, and non-String values
 * are sent in their toString form. The three OAuth token calls and projectExistsMethod skip the
 * login check and can run first.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.google.common.collect.Maps;
import com.elverel.vizportal.test.apiMethods.desktop.CreateExtractTaskMethod;
import com.elverel.vizportal.test.apiMethods.desktop.CreateProjectMethod;
import com.elverel.vizportal.test.apiMethods.desktop.CreateSiteMethod;
import com.elverel.vizportal.test.apiMethods.desktop.CreateSiteUserMethod;
import com.elverel.vizportal.test.apiMethods.desktop.CreateUserMethod;
import com.elverel.vizportal.test.apiMethods.desktop.DSExistsMethod;
import com.elverel.vizportal.test.apiMethods.desktop.DeleteDatasourceMethod;
import com.elverel.vizportal.test.apiMethods.desktop.DeleteProjectMethod;
import com.elverel.vizportal.test.apiMethods.desktop.DeleteSiteMethod;
import com.elverel.vizportal.test.apiMethods.desktop.DeleteUserMethod;
import com.elverel.vizportal.test.apiMethods.desktop.DeleteWorkbookMethod;
import com.elverel.vizportal.test.apiMethods.desktop.GetTableRelevanceMethod;
import com.elverel.vizportal.test.apiMethods.desktop.GrantAccessTokenMethod;
import com.elverel.vizportal.test.apiMethods.desktop.ListProjectsMethod;
import com.elverel.vizportal.test.apiMethods.desktop.ProjectExistsMethod;
import com.elverel.vizportal.test.apiMethods.desktop.ProjectsMethod;
import com.elverel.vizportal.test.apiMethods.desktop.PublishDatasourceMethod;
import com.elverel.vizportal.test.apiMethods.desktop.PublishWorkbookMethod;
import com.elverel.vizportal.test.apiMethods.desktop.RefreshAccessTokenMethod;
import com.elverel.vizportal.test.apiMethods.desktop.RevokeOAuthTokenMethod;
import com.elverel.vizportal.test.apiMethods.desktop.UserLoginMethod;
import com.elverel.vizportal.test.serverStateManager.ProjectIdentifier;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Declares no abstract methods, but the login state lives in instance fields, so each instance
 * carries its own session and instances do not share tokens or target sites.
 */
public abstract class AbstractDesktopApi {

    /**
     * Omits the key entirely for a null value, so a null argument is never sent as an explicit
     * null. Any other object is stored as its toString, so Integer 42 becomes "42" and Boolean
     * TRUE becomes "true". An existing entry for the same key is overwritten.
     */
    protected static void addParamIfNotNull(
            Map<String, String> inputParams,
            String paramName,
            Object paramValue) {
        if (paramValue != null) {
            inputParams.put(paramName, paramValue.toString());
        }
    }

    /**
     * Tests only that a token is stored, not that it is still valid on the server. A userLogin
     * whose response carries no token leaves this field null, so this check keeps throwing.
     */
    protected void checkUserLoggedin() {
        if (m_authenticityToken == null) {
            throw new IllegalStateException(
                    "Cannot call this function before a successful UserLogin call.");
        }
    }

    /**
     * The token obtained from a successful login. This token is stored here for the client's
     * convenience so they don't need to extract the result and specifically pass it in as a
     * parameter for every function call.
     */
    private String m_authenticityToken = null;
    /**
     * Set only by userLogin from its siteId argument. When that argument is null, every later
     * addParamIfNotNull with this value drops target_site from the request.
     */
    private String m_targetSite = null;

    /**
     * Both getters return null until userLogin has received a non-null response map.
     */
    public String getAuthenticityToken() {
        return m_authenticityToken;
    }

    public String getTargetSite() {
        return m_targetSite;
    }

    /**
     * Logs on through the desktop API.
     * The authentication token obtained from the response and the siteId passed in are stored as
     * members of the class so that the client doesn't need to set those parameters explicitly.
     */
    public UserLoginResponse userLogin(String username, String password, String siteId) {
        UserLoginMethod method = new UserLoginMethod();

        Map<String, String> inputParams = new HashMap<String, String>();
        addParamIfNotNull(inputParams, StringConstants.password, password);
        addParamIfNotNull(inputParams, StringConstants.username, username);
        addParamIfNotNull(inputParams, StringConstants.target_site, siteId);
        // Uses put rather than addParamIfNotNull because the value is null. The key is present
        // with a null value, which addParamIfNotNull would have skipped.
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        // On a null response the method returns null without touching the fields, so any token and
        // site from an earlier login remain in use.
        if (responseMap == null) {
            return null;
        }
        UserLoginResponse response = new UserLoginResponse(responseMap);
        // The token and the site are stored only after the response object has been built. A later
        // call therefore sees the site that was passed in, not one read from the response.
        m_authenticityToken = response.authenticity_token;
        m_targetSite = siteId;
        return response;
    }

    /*==============================================
     * Rest of the API
     *===============================================*/

    /*
     * Creates a project without a parent project.
     *
     * @param name of the project to create.
     * @param description description of the project to create.
     */
    public CreateProjectResponse createProject(String name, String format, String description) {
        // Passes a null parentId, which addParamIfNotNull then leaves out of the request entirely.
        return createProject(name, format, description, null);
    }

    /**
     * Sends the stored token and target site along with the caller's fields. Null name, format,
     * description or parentId are simply omitted from the map.
     */
    public CreateProjectResponse createProject(String name, String format,
            String description, Integer parentId) {
        checkUserLoggedin();

        CreateProjectMethod method = new CreateProjectMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        // Uses a direct put because checkUserLoggedin has just guaranteed that the token is
        // non-null.
        inputParams.put(StringConstants.authenticity_token, m_authenticityToken);
        addParamIfNotNull(inputParams, StringConstants.name, name);
        addParamIfNotNull(inputParams, StringConstants.format, format);
        addParamIfNotNull(inputParams, StringConstants.description, description);
        // The Integer is converted through toString, so parentId 7 is sent as "7".
        addParamIfNotNull(inputParams, StringConstants.parentId, parentId);
        addParamIfNotNull(inputParams, StringConstants.target_site, m_targetSite);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);

        return new CreateProjectResponse(responseMap);
    }

    /**
     * Unlike createProject, this sends no target_site, only the stored token, the site's own
     * fields and the add_required_params marker.
     */
    public CreateSiteResponse createSite(String name, String urlNamespace,
            String format, String storageQuota) {
        checkUserLoggedin();

        CreateSiteMethod method = new CreateSiteMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        addParamIfNotNull(inputParams, StringConstants.name, name);
        addParamIfNotNull(inputParams, StringConstants.url_namespace, urlNamespace);
        inputParams.put(StringConstants.authenticity_token, m_authenticityToken);
        addParamIfNotNull(inputParams, StringConstants.format, format);
        addParamIfNotNull(inputParams, StringConstants.storage_quota, storageQuota);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return new CreateSiteResponse(responseMap);
    }

    /*
     * Calls the underlying system to create a user on the target site.
     */
    public CreateUserResponse createSiteUser(String reason,
            String withTransaction, String format, String username,
            String licenseLevel, String administrator, String publisher,
            String password, String fullname) {
        // Builds the same parameter set as createUser, plus the stored target site, and hands it
        // to CreateSiteUserMethod instead.
        checkUserLoggedin();
        CreateSiteUserMethod method = new CreateSiteUserMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        inputParams.put(StringConstants.authenticity_token, m_authenticityToken);
        addParamIfNotNull(inputParams, StringConstants.reason, reason);
        addParamIfNotNull(inputParams, StringConstants.with_transaction, withTransaction);
        addParamIfNotNull(inputParams, StringConstants.format, format);
        addParamIfNotNull(inputParams, StringConstants.username, username);
        addParamIfNotNull(inputParams, StringConstants.licenseLevel, licenseLevel);
        addParamIfNotNull(inputParams, StringConstants.administrator, administrator);
        addParamIfNotNull(inputParams, StringConstants.publisher, publisher);
        addParamIfNotNull(inputParams, StringConstants.password, password);
        addParamIfNotNull(inputParams, StringConstants.fullname, fullname);
        // This is the only parameter this method sends that createUser does not.
        addParamIfNotNull(inputParams, StringConstants.target_site, m_targetSite);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);

        return new CreateUserResponse(responseMap);
    }

    /**
     * Takes the same arguments as createSiteUser and returns the same response type, but runs
     * CreateUserMethod and sends no target_site.
     */
    public CreateUserResponse createUser(String reason,
            String withTransaction, String format, String username,
            String licenseLevel, String administrator, String publisher,
            String password, String fullname) {
        checkUserLoggedin();
        CreateUserMethod method = new CreateUserMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        inputParams.put(StringConstants.authenticity_token, m_authenticityToken);
        addParamIfNotNull(inputParams, StringConstants.reason, reason);
        addParamIfNotNull(inputParams, StringConstants.with_transaction, withTransaction);
        addParamIfNotNull(inputParams, StringConstants.format, format);
        addParamIfNotNull(inputParams, StringConstants.username, username);
        addParamIfNotNull(inputParams, StringConstants.licenseLevel, licenseLevel);
        addParamIfNotNull(inputParams, StringConstants.administrator, administrator);
        addParamIfNotNull(inputParams, StringConstants.publisher, publisher);
        addParamIfNotNull(inputParams, StringConstants.password, password);
        addParamIfNotNull(inputParams, StringConstants.fullname, fullname);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);

        return new CreateUserResponse(responseMap);
    }

    /**
     * Deletes a datasource which is under the given project name.
     */
    public DesktopApiResponse deleteDatasource(String name, String projectName) {
        // The datasource is identified by its name plus projectName. The stored target site is
        // added when it is non-null.
        checkUserLoggedin();

        DeleteDatasourceMethod method = new DeleteDatasourceMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        addParamIfNotNull(inputParams, StringConstants.name, name);
        addParamIfNotNull(inputParams, StringConstants.projectName, projectName);
        addParamIfNotNull(inputParams, StringConstants.target_site, m_targetSite);
        inputParams.put(StringConstants.authenticity_token, m_authenticityToken);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return new DesktopApiResponse(responseMap);
    }

    /**
     * Identifies the project by name alone, together with the stored token and target site.
     */
    public DesktopApiResponse deleteProject(String name) {
        checkUserLoggedin();

        DeleteProjectMethod method = new DeleteProjectMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        inputParams.put(StringConstants.authenticity_token, m_authenticityToken);
        addParamIfNotNull(inputParams, StringConstants.target_site, m_targetSite);
        addParamIfNotNull(inputParams, StringConstants.name, name);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return new DesktopApiResponse(responseMap);
    }

    /**
     * Sends only the token and the site name. The stored target site is not included, so the site
     * to delete comes solely from name.
     */
    public DesktopApiResponse deleteSite(String name) {
        checkUserLoggedin();

        DeleteSiteMethod method = new DeleteSiteMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        inputParams.put(StringConstants.authenticity_token, m_authenticityToken);
        addParamIfNotNull(inputParams, StringConstants.name, name);
        inputParams.put(StringConstants.add_required_params, null);
        Map<String, Object> responseMap = method.run(inputParams);
        return new DesktopApiResponse(responseMap);
    }

    /**
     * Sends the token plus whichever of reason, withTransaction, format and username are non-null.
     * The response is wrapped in DeleteUserResponse rather than the base type.
     */
    public DeleteUserResponse deleteUser(String reason,
            String withTransaction,
            String format,
            String username) {
        checkUserLoggedin();

        DeleteUserMethod method = new DeleteUserMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        inputParams.put(StringConstants.authenticity_token, m_authenticityToken);
        addParamIfNotNull(inputParams, StringConstants.reason, reason);
        addParamIfNotNull(inputParams, StringConstants.with_transaction, withTransaction);
        addParamIfNotNull(inputParams, StringConstants.format, format);
        addParamIfNotNull(inputParams, StringConstants.username, username);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);

        return new DeleteUserResponse(responseMap);
    }

    /**
     * Follows the same name-plus-projectName shape as deleteDatasource, but runs
     * DeleteWorkbookMethod.
     */
    public DesktopApiResponse deleteWorkbook(String name, String projectName) {
        checkUserLoggedin();

        DeleteWorkbookMethod method = new DeleteWorkbookMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        inputParams.put(StringConstants.authenticity_token, m_authenticityToken);
        addParamIfNotNull(inputParams, StringConstants.name, name);
        addParamIfNotNull(inputParams, StringConstants.projectName, projectName);
        addParamIfNotNull(inputParams, StringConstants.target_site, m_targetSite);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return new DesktopApiResponse(responseMap);
    }

    /**
     * Given the name of a datasource and its format, will indicate whether a datasource
     * exists or not.
     */
    public DSExistsResponse dsExists(String format, String name, String language) {
        // Requires a login, yet the map it builds carries only the target site from the stored
        // state, not the authenticity token.
        checkUserLoggedin();
        DSExistsMethod method = new DSExistsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        addParamIfNotNull(inputParams, StringConstants.format, format);
        addParamIfNotNull(inputParams, StringConstants.name, name);
        addParamIfNotNull(inputParams, StringConstants.language, language);
        addParamIfNotNull(inputParams, StringConstants.target_site, m_targetSite);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return new DSExistsResponse(responseMap);
    }

    /**
     * Lists the projects on the target site.
     */
    public ListProjectsResponse listProjects(String intent, String language, String format,
            String all, Integer solrWaitTime) {
        // solrWaitTime is an Integer and goes out as its decimal string, for example 500 becomes
        // "500". The stored token is not added.
        checkUserLoggedin();
        ListProjectsMethod method = new ListProjectsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        addParamIfNotNull(inputParams, StringConstants.intent, intent);
        addParamIfNotNull(inputParams, StringConstants.language, language);
        addParamIfNotNull(inputParams, StringConstants.format, format);
        addParamIfNotNull(inputParams, StringConstants.all, all);
        addParamIfNotNull(inputParams, StringConstants.solr_wait_time, solrWaitTime);
        addParamIfNotNull(inputParams, StringConstants.target_site, m_targetSite);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return new ListProjectsResponse(responseMap);
    }

    /**
     * Calls the desktop API's projects method.
     */
    public ProjectsResponse projects(String name, String intent,
            Boolean showContents, String language) {
        // Sends neither the stored token nor the target site. showContents is sent as "true" or
        // "false", or omitted when null.
        checkUserLoggedin();
        ProjectsMethod method = new ProjectsMethod();
        Map<String, String> inputParams = new HashMap<String, String>();
        addParamIfNotNull(inputParams, StringConstants.name, name);
        addParamIfNotNull(inputParams, StringConstants.intent, intent);
        addParamIfNotNull(inputParams, StringConstants.show_contents, showContents);
        addParamIfNotNull(inputParams, StringConstants.language, language);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return new ProjectsResponse(responseMap);
    }

    /**
     * Sends the stored token but no target_site. The result is wrapped in the base
     * DesktopApiResponse.
     */
    public DesktopApiResponse createExtractTask(String scheduleId, String containerId,
            String containerType) {
        checkUserLoggedin();
        CreateExtractTaskMethod method = new CreateExtractTaskMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        inputParams.put(StringConstants.authenticity_token, m_authenticityToken);
        addParamIfNotNull(inputParams, StringConstants.scheduleId, scheduleId);
        addParamIfNotNull(inputParams, StringConstants.containerId, containerId);
        addParamIfNotNull(inputParams, StringConstants.containerType, containerType);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return new DesktopApiResponse(responseMap);
    }

    /**
     * Publish workbook.
     */
    public PublishWorkbookResponse publishWorkbook(String topLevelProjectName, String name,
            String resourceType, String language, String resourceFilename, String tags,
            Boolean includeFiles, Boolean tabsAllowed,
            List<String> scheduleIds, List<String> incrementalScheduleIds) {
        // Wraps the name in a ProjectIdentifier and delegates. Whether the project is then sent by
        // id or by name depends on that identifier's hasId.
        ProjectIdentifier projectIdentifier = new ProjectIdentifier(topLevelProjectName);
        return publishWorkbook(projectIdentifier, name, resourceType, language,
                resourceFilename, tags, includeFiles, tabsAllowed, scheduleIds,
                incrementalScheduleIds);
    }
    /**
     * Requires projectIdentifier to be non-null, since hasId is called on it without a check.
     */
    public PublishWorkbookResponse publishWorkbook(ProjectIdentifier projectIdentifier,
            String name, String resourceType, String language, String resourceFilename,
            String tags, Boolean includeFiles, Boolean tabsAllowed,
            List<String> scheduleIds, List<String> incrementalScheduleIds) {
        checkUserLoggedin();

        PublishWorkbookMethod method = new PublishWorkbookMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        inputParams.put(StringConstants.authenticity_token, m_authenticityToken);
        // Exactly one of projectId and projectName is sent. When an id is known, the top-level
        // name is never sent.
        if (projectIdentifier.hasId()) {
            addParamIfNotNull(inputParams, StringConstants.projectId,
                    projectIdentifier.getProjectId());
        } else {
            addParamIfNotNull(inputParams, StringConstants.projectName,
                    projectIdentifier.getTopLevelProjectName());
        }
        addParamIfNotNull(inputParams, StringConstants.name, name);
        addParamIfNotNull(inputParams, StringConstants.resourceType, resourceType);
        addParamIfNotNull(inputParams, StringConstants.language, language);
        addParamIfNotNull(inputParams, StringConstants.resourceFilename, resourceFilename);
        addParamIfNotNull(inputParams, StringConstants.tags, tags);
        addParamIfNotNull(inputParams, StringConstants.include_files, includeFiles);
        addParamIfNotNull(inputParams, StringConstants.tabs_allowed, tabsAllowed);
        addParamIfNotNull(inputParams, StringConstants.target_site, m_targetSite);
        // StringUtils.join returns null for a null list, so the parameter is then omitted. A list
        // such as ["3", "7"] is sent as "3,7".
        addParamIfNotNull(inputParams, StringConstants.schedule_ids, StringUtils.join(scheduleIds, ','));
        addParamIfNotNull(inputParams, StringConstants.incremental_schedule_ids,
                StringUtils.join(incrementalScheduleIds, ','));

        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return new PublishWorkbookResponse(responseMap);
    }

    /**
     * Desktop API's projectExists
     */

    public ProjectExistsResponse projectExistsMethod(String projectName, Integer parentProjectId,
            String parentProjectPath, String language) {
        // Runs without checkUserLoggedin and sends no authenticity token, so it can be called
        // before userLogin. target_site is then null.
        ProjectExistsMethod projectExistsMethod = new ProjectExistsMethod();

        Map<String, Object> responseMap = Maps.newHashMap();
        // ParamsMap is passed to addParamIfNotNull below, so it is used here as a Map of String to
        // String.
        ParamsMap inputParams = new ParamsMap();
        inputParams.put(StringConstants.add_required_params, null);
        // target_site, name and language are put directly, so a null value is stored under its key
        // rather than left out as in the other methods.
        inputParams.put(StringConstants.target_site, m_targetSite);
        inputParams.put(StringConstants.name, projectName);
        addParamIfNotNull(inputParams, StringConstants.parentProjectId, parentProjectId);
        addParamIfNotNull(inputParams, StringConstants.parentProjectPath, parentProjectPath);
        inputParams.put(StringConstants.language, language);
        // Copies the run result into a fresh HashMap. HashMap.putAll throws NullPointerException
        // if run returns null, whereas userLogin handles that case.
        responseMap.putAll(projectExistsMethod.run(inputParams));
        return new ProjectExistsResponse(responseMap);
    }

    /*
     * Publishes a datasource to a project.
     * @param topLevelProjectName Name of the top level project.
     * @param name Name of the datasource.
     * @param resourceType Type of the datasource.
     * @param language Language of the datasource.
     * @param resourceFilename Filename of the datasource.
     * @param tags Tags
     * @param includeFiles include files.
     */
    public PublishDatasourceResponse publishDatasource(String topLevelProjectName, String name,
            String resourceType, String language, String resourceFilename, String tags,
            Boolean includeFiles) {
        // Starts a chain of overloads that fills in defaults one step at a time: an identifier
        // from the name, a null description, and finally a null userRemoteQueryAgent.
        ProjectIdentifier projectIdentifier = new ProjectIdentifier(topLevelProjectName);
        return publishDatasource(projectIdentifier, name, resourceType, language,
                resourceFilename, tags, includeFiles);
    }

    public PublishDatasourceResponse publishDatasource(ProjectIdentifier projectIdentifier,
            String name, String resourceType, String language, String resourceFilename, String tags,
            Boolean includeFiles) {
        // Passes a null description, which the final overload replaces with its default text.
        return publishDatasource(projectIdentifier, name, null, resourceType, language,
                resourceFilename, tags, includeFiles);
    }

    public PublishDatasourceResponse publishDatasource(ProjectIdentifier projectIdentifier,
            String name, String description, String resourceType, String language,
            String resourceFilename, String tags, Boolean includeFiles) {
        return publishDatasource(projectIdentifier, name, description, resourceType, language,
                resourceFilename, tags, includeFiles, null);
    }

    /**
     * The full form of publishDatasource. Project selection by id or name works as in
     * publishWorkbook, and the stored target site is added when non-null.
     */
    public PublishDatasourceResponse publishDatasource(ProjectIdentifier projectIdentifier,
            String name, String description, String resourceType, String language,
            String resourceFilename, String tags, Boolean includeFiles, Boolean userRemoteQueryAgent) {
        checkUserLoggedin();

        PublishDatasourceMethod method = new PublishDatasourceMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        inputParams.put(StringConstants.authenticity_token, m_authenticityToken);
        if (projectIdentifier.hasId()) {
            addParamIfNotNull(inputParams, StringConstants.projectId,
                    projectIdentifier.getProjectId());
        } else {
            addParamIfNotNull(inputParams, StringConstants.projectName,
                    projectIdentifier.getTopLevelProjectName());
        }
        addParamIfNotNull(inputParams, StringConstants.name, name);
        // if the description is null, set default description
        final String defaultDescription = "Default datasource description";
        // Because of this substitution the description parameter is always present in the request,
        // even when the caller passed null.
        if (description == null) {
            description = defaultDescription;
        }
        addParamIfNotNull(inputParams, StringConstants.description, description);
        addParamIfNotNull(inputParams, StringConstants.resourceType, resourceType);
        addParamIfNotNull(inputParams, StringConstants.language, language);
        addParamIfNotNull(inputParams, StringConstants.resourceFilename, resourceFilename);
        addParamIfNotNull(inputParams, StringConstants.tags, tags);
        addParamIfNotNull(inputParams, StringConstants.target_site, m_targetSite);
        addParamIfNotNull(inputParams, StringConstants.include_files, includeFiles);
        // The argument userRemoteQueryAgent is sent under the useRemoteQueryAgent key. Like
        // includeFiles, it becomes "true" or "false", or is omitted when null.
        addParamIfNotNull(inputParams, StringConstants.useRemoteQueryAgent, userRemoteQueryAgent);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return new PublishDatasourceResponse(responseMap);
    }

    /**
     * Gets the table relevance for a data class and its known tables. The given input params,
     * if any, are extended with these values and sent along.
     */
    public TableRelevanceResponse tableRelevance(String dataClass, List<String> knownTables,
            Map<String, String> inputParams) {
        checkUserLoggedin();

        String knownTablesAsString = null;
        // Joins the names with commas, so ["a", "b"] becomes "a,b". A null list leaves the value
        // null, and the knowntables key is then skipped.
        if(knownTables != null) {
            knownTablesAsString = String.join(",", knownTables);
        }
        // A caller-supplied map is used as is and not copied, so the class and knowntables entries
        // below are written into the caller's own map.
        if (inputParams == null) {
            inputParams = new HashMap<String, String>();
        }
        // Only these two values are added. No stored token, no target site and no
        // add_required_params entry are put here, so anything else sent comes from the caller's
        // inputParams.
        addParamIfNotNull(inputParams, StringConstants.clazz, dataClass);
        addParamIfNotNull(inputParams, StringConstants.knowntables, knownTablesAsString);
        GetTableRelevanceMethod method = new GetTableRelevanceMethod();
        Map<String, Object> responseMap = method.run(inputParams);
        return new TableRelevanceResponse(responseMap);
    }

    /**
     * Grant a oauth access token.
     */
    public OAuthTokenResponse grantAccessToken(String clientId, String sessionId, String deviceName,
            String grantType, String deviceId) {
        // Needs no prior login and sends none of the stored state. Only the non-null OAuth
        // arguments and the add_required_params marker are passed to run.
        GrantAccessTokenMethod method = new GrantAccessTokenMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        addParamIfNotNull(inputParams, StringConstants.device_id, deviceId);
        addParamIfNotNull(inputParams, StringConstants.client_id, clientId);
        addParamIfNotNull(inputParams, StringConstants.device_name, deviceName);
        addParamIfNotNull(inputParams, StringConstants.grant_type, grantType);
        addParamIfNotNull(inputParams, StringConstants.session_id, sessionId);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return new OAuthTokenResponse(responseMap);
    }

    /**
     * Refresh the oauth token.
     */
    public OAuthTokenResponse refreshAccessToken(String clientId, String refreshToken,
            String grantType, String siteNamespace) {
        // Like grantAccessToken, this runs without a login check. The site is given explicitly as
        // siteNamespace rather than taken from the stored target site.
        RefreshAccessTokenMethod method = new RefreshAccessTokenMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        addParamIfNotNull(inputParams, StringConstants.client_id, clientId);
        addParamIfNotNull(inputParams, StringConstants.refresh_token, refreshToken);
        addParamIfNotNull(inputParams, StringConstants.grant_type, grantType);
        addParamIfNotNull(inputParams, StringConstants.site_namespace, siteNamespace);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return new OAuthTokenResponse(responseMap);
    }

    /**
     * Revoke the oauth token.
     */
    public DesktopApiResponse revokeAccessToken(String refreshToken, String tokenHint) {
        RevokeOAuthTokenMethod method = new RevokeOAuthTokenMethod();
        Map<String, String> inputParams = new HashMap<String, String>();

        // The refreshToken argument is sent under the generic token key, and tokenHint under
        // token_hint.
        addParamIfNotNull(inputParams, StringConstants.token, refreshToken);
        addParamIfNotNull(inputParams, StringConstants.token_hint, tokenHint);
        inputParams.put(StringConstants.add_required_params, null);

        Map<String, Object> responseMap = method.run(inputParams);
        return new DesktopApiResponse(responseMap);
    }
}

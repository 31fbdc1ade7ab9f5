/*
 * Drives OnlineDesktopApi and the desktop method classes against the server that StandInSupport
 * starts. Each test takes a new OnlineDesktopApi, signed in through signIn or by hand, and method
 * classes such as PublishWorkbookExMethod get the session as an authenticity_token entry in their
 * string map. required adds the add_required_params key those classes are given. The tests cover
 * sign-in and sign-out, publishing and publish checks, replacing a data source from an upload, the
 * lifecycle of projects, sites and users, device tokens and table relevance.
 */
package com.elverel.vizportal.test.desktopapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.apiMethods.desktop.DSMethod;
import com.elverel.vizportal.test.apiMethods.desktop.FileUploadAppendMethod;
import com.elverel.vizportal.test.apiMethods.desktop.FileUploadCreateMethod;
import com.elverel.vizportal.test.apiMethods.desktop.PublishWorkbookExMethod;
import com.elverel.vizportal.test.apiMethods.desktop.UpdateDSPublishMethod;
import com.elverel.vizportal.test.apiMethods.desktop.UsersMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetProjectsMethod;
import com.elverel.vizportal.test.desktopapi.onlineApi.DatasourcePublishCheckResponse;
import com.elverel.vizportal.test.desktopapi.onlineApi.OnlineDesktopApi;
import com.elverel.vizportal.test.desktopapi.publicApi.CreateProjectResponse;
import com.elverel.vizportal.test.desktopapi.publicApi.ListProjectsResponse;
import com.elverel.vizportal.test.desktopapi.publicApi.OAuthTokenResponse;
import com.elverel.vizportal.test.desktopapi.publicApi.ProjectsResponse;
import com.elverel.vizportal.test.desktopapi.publicApi.PublishDatasourceResponse;
import com.elverel.vizportal.test.desktopapi.publicApi.PublishWorkbookResponse;
import com.elverel.vizportal.test.desktopapi.publicApi.TableRelevanceResponse;
import com.elverel.vizportal.test.desktopapi.publicApi.UserLoginResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.MethodCall;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Jobs 1-3, 5 and 6 of the desktop XML client API, through DesktopApi/OnlineDesktopApi, against the stand-in. */
public class DesktopApiTest {

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
    }

    /**
     * These accounts use the user name as password. Asserting 200 here hands the caller a
     * signed-in instance.
     */
    private static OnlineDesktopApi signIn(String user) {
        OnlineDesktopApi api = OnlineDesktopApi.getNewInstance();
        assertEquals(200, api.userLogin(user, user, "").responseCode);
        return api;
    }

    @Test
    public void signInWrongPasswordAndSignOut() {
        OnlineDesktopApi api = OnlineDesktopApi.getNewInstance();
        assertEquals(401, api.userLogin("user1", "wrong", "").responseCode);

        UserLoginResponse login = api.userLogin("user1", "user1", "");
        assertEquals(200, login.responseCode);
        assertEquals("user1", login.username);
        assertEquals("User One", login.friendly_name);
        // The token in the login answer is the one the instance keeps for later calls.
        assertEquals(login.authenticity_token, api.getAuthenticityToken());
        assertNotNull(api.projectExistsMethod("Default", null, null, "en").projectId);

        api.logout();
        // After logout the same request answers 401.
        assertEquals(401, api.projectExistsMethod("Default", null, null, "en").responseCode);
    }

    @Test
    public void publishChecksAndReplace() {
        OnlineDesktopApi api = signIn("publisher");
        PublishWorkbookResponse workbook = api.publishWorkbook("Default", "Sales Book", "twbx", "en", null, "q1", null, true, null, null);
        assertEquals(201, workbook.responseCode);
        // The repository URL is the name without its space, "Sales Book" becoming "SalesBook".
        assertEquals("SalesBook", workbook.repositoryUrl);
        PublishDatasourceResponse datasource = api.publishDatasource("Default", "Sales Data", "tdsx", "en", null, null, true);
        assertEquals(201, datasource.responseCode);
        assertEquals("Default", datasource.projectName);
        // The method class does not share the api instance, so the session token travels in its
        // input map. count 2 comes back as the string "2".
        Map<String, Object> batch = new PublishWorkbookExMethod().run(required(Map.of("name", "Batch", "count", "2",
                "projectName", "Default", "authenticity_token", api.getAuthenticityToken())));
        assertEquals("2", batch.get("count"));

        assertEquals(200, api.publishDatasourcecheck("Default", "x", "tds", "en", "simple-data.tds", null, null).responseCode);
        assertEquals(200, api.publishWorkbookcheck("Default", "x", "twbx", "en", "simple-data.twbx", null, null).responseCode);

        // UpdateDSPublish replaces the data source with an uploaded extract; a wrong MD5 is refused.
        String guid = (String) new FileUploadCreateMethod().run(required(Map.of())).get("uploadGuid");
        // md5 "00" does not match the file, so this append answers 400. The same guid is then
        // appended to again without an md5 and accepted.
        Map<String, Object> badAppend = new FileUploadAppendMethod().run(required(Map.of("uploadGuid", guid, "resourceType", "tde", "md5", "00")));
        assertEquals(400, badAppend.get("responseCode"));
        assertEquals(200, new FileUploadAppendMethod().run(required(Map.of("uploadGuid", guid, "resourceType", "tde"))).get("responseCode"));
        Map<String, Object> updated = new UpdateDSPublishMethod().run(required(Map.of("uploadGuid", guid,
                "repositoryUrl", datasource.repositoryUrl, "authenticity_token", api.getAuthenticityToken())));
        assertEquals(201, updated.get("responseCode"));
        assertEquals(datasource.datasourceId, updated.get("datasourceId"));
        // The replace keeps the datasource id and answers revision "2.0".
        assertEquals("2.0", updated.get("revision"));
    }

    @Test
    public void failedSignInLeavesNoToken() {
        OnlineDesktopApi api = OnlineDesktopApi.getNewInstance();
        assertEquals(401, api.userLogin("user1", "wrong", "").responseCode);
        // A failed login stores no token, and createProject then throws IllegalStateException with
        // the message checked below.
        assertNull(api.getAuthenticityToken());
        IllegalStateException refused = assertThrows(IllegalStateException.class,
                () -> api.createProject("Refused", "xml", "Not signed in"));
        assertEquals("Cannot call this function before a successful UserLogin call.", refused.getMessage());
    }

    @Test
    public void publishChecksReadPublishableAndExtractRequired() throws Exception {
        OnlineDesktopApi api = signIn("publisher");
        DatasourcePublishCheckResponse database = api.publishDatasourcecheck("Default", "x", "tds", "en", "simple-data.tds", null, null);
        // The check's values come back as the strings "true" and "false", not as booleans.
        assertEquals("true", database.getPublishable());
        assertEquals("false", database.getExtractRequired());
        assertEquals("true", api.publishDatasourcecheck("Default", "x", "tdsx", "en", "excel_extract.tdsx", null, null).getExtractRequired());
        assertEquals("true", api.publishWorkbookcheck("Default", "x", "twbx", "en", "simple-data.twbx", null, null).getPublishable());

        // A YAML step's verify reads the same values.
        MethodCall step = new MethodCall("DataSourcePublishCheck", new HashMap<>(Map.of("resourceFilename", "simple-data.tds",
                "authenticity_token", api.getAuthenticityToken())), Map.of("publishable", "true", "extract_required", "false"), null);
        step.makeCall();
        step.verify();
    }

    @Test
    public void namesWithSpacesInTheUrlPath() {
        OnlineDesktopApi api = signIn("admin");
        // A project name with a space is used in the request path, both for publishing into it and
        // for reading it back.
        assertEquals(200, api.createProject("Sales Data", "xml", "A name with a space").responseCode);
        api.publishDatasource("Sales Data", "Sales Figures", "tds", "en", null, null, null);
        ProjectsResponse project = api.projects("Sales Data", "write", true, "en");
        assertEquals("Sales Data", project.projectName);
        assertEquals("Sales Figures", project.datasources[0].name);
        assertEquals("Sales Figures", new DSMethod().run(required(Map.of("name", "Sales Figures", "format", "xml",
                "authenticity_token", api.getAuthenticityToken()))).get("datasourceName"));
    }

    /** The inputs plus add_required_params, as the callers of the method classes pass them. */
    private static Map<String, String> required(Map<String, String> inputs) {
        // HashMap accepts the null value that Map.of rejects, so the inputs are copied before
        // add_required_params is put in with null.
        Map<String, String> params = new HashMap<>(inputs);
        params.put("add_required_params", null);
        return params;
    }

    @Test
    public void projectsSitesAndUsers() {
        OnlineDesktopApi api = signIn("admin");
        CreateProjectResponse parent = api.createProject("Planning", "xml", "Plans");
        assertEquals(200, parent.responseCode);
        CreateProjectResponse child = api.createProject("Planning 2025", "xml", "Plans of 2025", parent.projectId);
        // The filter is JSON text asking for projects whose parentProjectId equals the parent's
        // id. The child's projectId is compared as a string.
        Map<String, Object> children = new GetProjectsMethod().run(Map.of("filter",
                "{\"operator\":\"and\",\"clauses\":[{\"field\":\"parentProjectId\",\"operator\":\"eq\",\"value\":\"" + parent.projectId + "\"}]}"));
        assertEquals(String.valueOf(child.projectId), children.get("0.projectId"));

        assertEquals(parent.projectId, api.projectExistsMethod("Planning", null, null, "en").projectId);
        ListProjectsResponse list = api.listProjects("open", "en", "xml", "true", 0);
        // List.of wraps the returned array so a stream can look for the child project by name.
        assertTrue(List.of(list.projects).stream().anyMatch(p -> p.projectName.equals("Planning 2025")));
        PublishDatasourceResponse planData = api.publishDatasource("Planning", "Plan Data", "tds", "en", null, null, null);
        ProjectsResponse planning = api.projects("Planning", "write", true, "en");
        assertEquals("Plan Data", planning.datasources[0].name);
        assertFalse("project created-at is empty", planning.createdAt.isEmpty());
        // The createdAt from each publish answer must equal the one listed under the project.
        assertEquals(planData.createdAt, planning.datasources[0].createdAt);
        PublishWorkbookResponse planBook = api.publishWorkbook("Planning", "Plan Book", "twbx", "en", null, null, null, null, null, null);
        assertEquals(planBook.createdAt, api.projects("Planning", "write", true, "en").workbooks[0].createdAt);
        assertEquals(200, api.deleteProject("Planning").responseCode);
        // Once the project is deleted, the existence check finds no project id.
        assertNull(api.projectExistsMethod("Planning", null, null, "en").projectId);

        assertEquals("west", api.createSite("West", "west", "xml", "1000000").url_namespace);
        assertEquals(200, api.createUser("import", "true", "xml", "carol", "interactor", "none", "yes", "carol", "Carol").responseCode);
        assertEquals(200, api.createSiteUser("import", "true", "xml", "dave", "viewer", "none", "no", "dave", "Dave").responseCode);
        UsersMethod carol = new UsersMethod();
        assertEquals("carol", carol.run(Map.of("name", "carol")).get("username"));
        carol.verify();
        assertEquals(200, api.deleteUser("import", "true", "xml", "carol").responseCode);
        // After deleteUser, the same lookup answers 404.
        assertEquals(404, new UsersMethod().run(Map.of("name", "carol")).get("responseCode"));
        assertEquals(200, api.deleteSite("West").responseCode);
        // A site with the URL name "sales" already exists, so creating it again answers 409.
        assertEquals(409, api.createSite("Sales", "sales", "xml", null).responseCode);
    }

    @Test
    public void deviceTokensGrantRefreshRevoke() {
        OnlineDesktopApi api = OnlineDesktopApi.getNewInstance();
        UserLoginResponse login = api.userLogin("user2", "user2", "");
        // The grant uses the userId and workgroup_session_id from the login answer, along with a
        // device name and id.
        OAuthTokenResponse granted = api.grantAccessToken(login.userId, login.workgroup_session_id, "phone", null, "device-1");
        assertEquals(200, granted.responseCode);
        assertEquals(Integer.valueOf(7200), granted.expiresIn);

        OAuthTokenResponse refreshed = api.refreshAccessToken(login.userId, granted.refreshToken, null, null);
        assertEquals(200, refreshed.responseCode);
        assertNotEquals(granted.accessToken, refreshed.accessToken);
        // The refresh token was already used once, so a second refresh with it answers 400.
        assertEquals(400, api.refreshAccessToken(login.userId, granted.refreshToken, null, null).responseCode);

        assertEquals(200, api.revokeAccessToken(refreshed.refreshToken, "refresh_token").responseCode);
        // A revoked refresh token can no longer be refreshed.
        assertEquals(400, api.refreshAccessToken(login.userId, refreshed.refreshToken, null, null).responseCode);
    }

    /**
     * Suppresses the warnings on the unchecked casts of the nested join map and its expression
     * list.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void tableRelevanceRanksTheJoinedTable() {
        OnlineDesktopApi api = signIn("admin");
        // Publishing this data source gives table relevance a joined table to rank for the orders
        // table.
        api.publishDatasource("Default", "Orders and Customers", "tds", "en", null, null, null);
        TableRelevanceResponse relevance = api.tableRelevance("postgres", List.of("[public].[orders]"), null);
        assertEquals(200, relevance.responseCode);
        assertNotNull(relevance.responseUuid);
        Map<String, Object> first = relevance.rankedTables.get(0);
        assertEquals("Customers", first.get("shortTableName"));
        assertEquals("1", first.get("rank"));
        Map<String, Object> join = (Map<String, Object>) first.get("join");
        assertEquals("[public].[orders]", join.get("leftTableName"));
        // The join expression names the left table's column through the [LEFT_TABLE] prefix, not
        // the table name.
        assertEquals("[LEFT_TABLE].[customer_id]", ((List<Map<String, String>>) join.get("expressions")).get(0).get("leftCol"));
    }
}

/*
 * Drives content management through the web client's JSON API: workbooks and views, data sources
 * and connections, schedules and tasks, permissions and sharing, favorites and tags, and saved
 * OAuth credentials. Content is published by a fresh DesktopApi signed in as admin, and then the
 * shared singleton s_api is signed in as admin too, so each publish leaves an admin session.
 * Helpers turn names into user ids, filters and parameter maps, and read one effective capability.
 * All tests share one server and the singleton's session, so a mid-test sign-in as another user
 * holds for the later calls until admin signs in again.
 */
package com.elverel.vizportal.test.webClientApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.apiMethods.common.MethodBase;
import com.elverel.vizportal.test.apiMethods.desktop.AddOAuthTokenMethod;
import com.elverel.vizportal.test.apiMethods.desktop.RequestOAuthMethod;
import com.elverel.vizportal.test.apiMethods.webClient.AddTagsToWorkbooksMethod;
import com.elverel.vizportal.test.apiMethods.webClient.AssignPermissionsToContentsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.AssociateOAuthCredentialMethod;
import com.elverel.vizportal.test.apiMethods.webClient.ClearSavedPasswordsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteOAuthCredentialsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetExtractTasksMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetOAuthCredentialAssociatedWithResourceMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetOAuthCredentialsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.RefreshType;
import com.elverel.vizportal.test.apiMethods.webClient.RemoveTagsFromWorkbooksMethod;
import com.elverel.vizportal.test.apiMethods.webClient.TestOAuthCredentialMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateConnectionsOAuthMethod;
import com.elverel.vizportal.test.desktopapi.publicApi.DesktopApi;
import com.elverel.vizportal.test.webClientApi.utils.ContainerType;
import com.elverel.vizportal.test.webClientApi.viewmodels.Capability;
import com.elverel.vizportal.test.webClientApi.viewmodels.Container;
import com.elverel.vizportal.test.webClientApi.viewmodels.ContentListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DataConnection;
import com.elverel.vizportal.test.webClientApi.viewmodels.DataConnectionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Database;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceFieldViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceVersion;
import com.elverel.vizportal.test.webClientApi.viewmodels.ExplicitPermissionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FavoriteOrderingViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FavoriteViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Field;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.LinkedTaskItemViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.RemoteRefreshScheduleViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Resource;
import com.elverel.vizportal.test.webClientApi.viewmodels.RunFlowTaskBaseViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ScheduleDetails;
import com.elverel.vizportal.test.webClientApi.viewmodels.ScheduleViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ShareActionListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ShareContentViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SingleDatasourceViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SingleViewViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SingleWorkbookViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.TaskListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.TaskViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.TypedId;
import com.elverel.vizportal.test.webClientApi.viewmodels.TypedIds;
import com.elverel.vizportal.test.webClientApi.viewmodels.View;
import com.elverel.vizportal.test.webClientApi.viewmodels.ViewListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Workbook;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkbookVersion;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Jobs 5-9 of the web client: content published from the desktop client, managed through the JSON API. */
public class WebClientContentTest {

    /**
     * Shared by every test. Its session belongs to whoever signed in last, so tests that act as
     * another user sign admin back in afterwards.
     */
    private static WebClientApi s_api;

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
        s_api = WebClientApi.getSingletonInstance();
    }

    /** Publishes simple-data.twbx (views Overview and Details) as admin and signs the web client in. */
    private static String publishWorkbook(String name) {
        DesktopApi desktop = DesktopApi.getNewInstance();
        assertEquals(200, desktop.userLogin("admin", "admin", "").responseCode);
        // Publishing under a name that already exists gives back the same workbook id, which
        // workbooksAndViews relies on to get a second version.
        String id = desktop.publishWorkbook("Default", name, "twbx", "en", null, "q1", null, true, null, null).workbookId;
        // Signing in after publishing gives callers an admin web session even when s_api was last
        // signed in as another user.
        s_api.signIn("admin", "admin", "");
        return id;
    }

    /** Publishes simple-data.tds as admin and signs the web client in. */
    private static String publishDatasource(String name) {
        DesktopApi desktop = DesktopApi.getNewInstance();
        assertEquals(200, desktop.userLogin("admin", "admin", "").responseCode);
        String id = desktop.publishDatasource("Default", name, "tds", "en", null, null, null).datasourceId;
        s_api.signIn("admin", "admin", "");
        return id;
    }

    private static String userId(String username) {
        // Returns the id of the first user matching the exact username; an unknown name yields an
        // empty list, and get(0) then throws.
        return s_api.getUsers(eq("username", username), null, null, 0).viewModel.users.get(0).id.toString();
    }

    private static TypedId typedId(TypedId.TypedIdType type, String id) {
        TypedId typedId = new TypedId();
        typedId.type = type;
        // id must be a decimal integer string, such as the ids returned by userId or by
        // publishing.
        typedId.id = Integer.valueOf(id);
        return typedId;
    }

    /** The effective value of one capability of the one user on the one workbook. */
    private static Capability.CapabilityValueType effective(String user, TypedIds workbook, Capability.CapabilityType capability) {
        // Asks about one user on one workbook and scans the capabilities of the first entry. null
        // means that capability is not listed there.
        for (Capability granted : s_api.getEffectivePermissions(Arrays.asList(Integer.valueOf(user)), workbook).viewModel.permissions.get(0).permissions) {
            if (granted.capability == capability) {
                return granted.value;
            }
        }
        return null;
    }

    /** A method class's answer to these params, given as name, value, name, value... */
    private static Map<String, Object> run(MethodBase method, String... params) {
        // Arguments alternate name and value, e.g. ("ids", "[\"7\"]", "tags", "[\"east\"]")
        // becomes {ids=["7"], tags=["east"]}. The method class receives this map as its request
        // parameters.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return method.run(map);
    }

    private static FilterParams eq(String field, String value) {
        // A filter of a single EQUALS clause on one field, used here for lookups by name, username
        // or id.
        return ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructSingleValueClause(field, value, FilterClause.Operator.EQUALS));
    }

    @Test
    public void workbooksAndViews() {
        String id = publishWorkbook("Content Book");
        // The second publish under the same name returns the same id, so the workbook now has two
        // versions, which is checked further down.
        assertEquals(id, publishWorkbook("Content Book"));
        Workbook byName = s_api.getWorkbook("Content Book");
        assertEquals(Integer.valueOf(id), byName.id);
        assertEquals(1, s_api.getWorkbooks(eq("name", "Content Book"), null, null, 0).viewModel.totalCount.intValue());
        SingleWorkbookViewModel workbook = s_api.getWorkbook(id, 0).viewModel;
        assertEquals("admin", workbook.owner.username);
        assertTrue(s_api.getWorkbookActions(id, 0).viewModel.setOwner);

        // Views are filtered by workbook id. Overview is listed first and Details second, and the
        // index-based lookups below rely on that order.
        ViewListViewModel views = s_api.getViews(eq("workbookId", id), null, null, 0).viewModel;
        assertEquals(2, views.views.size());
        View overview = views.views.get(0);
        assertEquals("Overview", overview.name);
        SingleViewViewModel view = s_api.getView(overview.id.toString(), 0).viewModel;
        assertEquals(overview.path, view.path);
        assertEquals(view.id, s_api.getViewByPath(view.path, 0).viewModel.id);
        assertTrue(s_api.getViewActions(view.id, 0).viewModel.setTags);
        assertEquals(200, s_api.getThumbnail(overview.thumbnailUrl));
        // Rename and hide are judged only by errors being null; the rename is then confirmed by
        // reading the view back.
        assertNull(s_api.renameView(view.id, "Summary").viewModel.errors);
        assertNull(s_api.hideViews(Arrays.asList(views.views.get(1).id.toString())).viewModel.errors);
        assertEquals("Summary", s_api.getView(view.id, 0).viewModel.name);
        assertNull(s_api.markRecentlyViewed(view.id, "view").viewModel.errors);
        // Once marked as viewed, this view is the first recent entry of type view.
        assertEquals(Integer.valueOf(view.id), s_api.getDetailedRecents(null, null, Arrays.asList("view")).viewModel.recentlyUsedResource.get(0).objectId);

        assertNull(s_api.renameWorkbook(id, "Content Book 2").viewModel.errors);
        assertNull(s_api.setDisplayTabs(Arrays.asList(id), "false").viewModel.errors);
        String project = s_api.createNewProject("Content Project", null).viewModel.id;
        // The workbook is moved into the new project and its owner changed to user1; all four
        // changes are read back together afterwards.
        assertNull(s_api.moveWorkbooksToProject(Arrays.asList(id), project).viewModel.errors);
        String user1 = userId("user1");
        assertNull(s_api.setWorkbooksOwner(Arrays.asList(id), user1).viewModel.errors);
        workbook = s_api.getWorkbook(id, 0).viewModel;
        assertEquals("Content Book 2", workbook.name);
        assertFalse(workbook.displayTabs);
        assertEquals("user1", workbook.owner.username);
        // Lookup by the new name finds the workbook in the project it was moved to.
        assertEquals(Integer.valueOf(project), s_api.getWorkbook("Content Book 2").projectId);

        // Downloads: by url name, by the workbook's download url, and revisions.
        assertEquals(200, s_api.downloadWorkbook(workbook.repositoryUrl, false).responseCode);
        // The raw download's byte count must equal the size the workbook reports.
        assertEquals(workbook.size.intValue(), s_api.downloadRawWorkbook(workbook.downloadUrl).length);
        List<WorkbookVersion> versions = s_api.getWorkbookVersions(eq("workbookId", id), null).viewModel.versions;
        // Two versions come from the two publishes. Reverting to version 1 adds a third version
        // instead of removing one, and deleting a version makes its download answer 404.
        assertEquals(2, versions.size());
        assertEquals(200, s_api.downloadWorkbookVersion(versions.get(0).downloadUrl, false).get("responseCode"));
        assertNull(s_api.revertWorkbookToPreviousVersion(id, 1).viewModel.errors);
        assertEquals(3, s_api.getWorkbookVersions(eq("workbookId", id), null).viewModel.totalCount.intValue());
        assertNull(s_api.deleteWorkbookVersions(Arrays.asList(versions.get(0).id)).viewModel.errors);
        assertEquals(404, s_api.downloadWorkbookVersion(versions.get(0).downloadUrl, false).get("responseCode"));

        assertNull(s_api.deleteWorkbooks(Arrays.asList(id)).viewModel.errors);
        assertNull(s_api.getWorkbook("Content Book 2"));
        // Deleting the workbook takes its views with it, so asking for the renamed view now
        // returns errors.
        assertNotNull(s_api.getView(view.id, 0).viewModel.errors);
    }

    @Test
    public void datasourcesConnectionsAndDatabases() {
        String id = publishDatasource("Content Data");
        assertEquals(id, publishDatasource("Content Data"));
        assertEquals(Integer.valueOf(id), s_api.getDatasource("Content Data").id);
        assertEquals(1, s_api.getDatasources(eq("name", "Content Data"), null, null, 0).viewModel.totalCount.intValue());
        // The published data source connects through postgres to server db.example, which the
        // connection check below confirms.
        assertEquals("postgres", s_api.getDataSource(id, false, 0).viewModel.connectionType);
        assertTrue(s_api.getDataSourceActions(id, false, 0).viewModel.setOwner);

        assertNull(s_api.renameDatasource(id, "Content Data 2").viewModel.errors);
        assertNull(s_api.setDataSourceDescription(Integer.parseInt(id), "Orders by region").viewModel.errors);
        assertNull(s_api.setDatasourceCertification(Integer.parseInt(id), true, "Checked").viewModel.errors);
        assertNull(s_api.setDatasourcesOwner(Arrays.asList(id), null, Integer.parseInt(userId("user1"))).viewModel.errors);
        SingleDatasourceViewModel datasource = s_api.getDataSource(id, false, 0).viewModel;
        assertEquals("Content Data 2", datasource.name);
        assertEquals("Orders by region", datasource.description);
        assertEquals("Checked", datasource.certificationDetails.certificationNote);
        assertEquals("user1", datasource.owner.username);

        // A second data source is published so that the datasourceId filter is shown to return
        // only this source's one connection.
        publishDatasource("Content Other Data");
        DataConnectionListViewModel connections = s_api.getDataConnections(eq("datasourceId", id), null, null, 0).viewModel;
        assertEquals(1, connections.totalCount.intValue());
        DataConnection connection = connections.dataConnections.get(0);
        assertEquals("db.example", connection.connectionDetails.serverName);
        // Server, port and user are changed together; the new port 5433 is read back through the
        // data source's connection details.
        assertNull(s_api.updateConnections(Arrays.asList(connection.id), "db2.example", 5433, "writer", false, null, null).viewModel.errors);
        assertEquals(Integer.valueOf(5433), s_api.getDataSource(id, false, 0).viewModel.connectionDetails.serverPort);
        Database database = s_api.getDatabases(eq("name", "sales"), null, null, 0).viewModel.databases.get(0);
        assertNull(s_api.setDatabaseDescription(database.id.toString(), "Sales database").viewModel.errors);
        assertEquals("Sales database", s_api.getDatabases(eq("name", "sales"), null, null, 0).viewModel.databases.get(0).description);
        // getDataRoleActions is called with a data source id here and answers with errors.
        assertNotNull(s_api.getDataRoleActions(id, 0).viewModel.errors);

        WebClientContentModelApi model = new WebClientContentModelApi();
        // Fields come back in order: region first, then a field whose role is measure.
        List<DatasourceFieldViewModel> fields = model.getDatasourceFields(id, Optional.empty()).viewModel.datasourceFields;
        assertEquals("region", fields.get(0).name);
        assertEquals("measure", fields.get(1).fieldRole);
        assertNull(model.enqueueDatasourceFieldsBackfill().viewModel.errors);

        List<DatasourceVersion> versions = s_api.getDatasourceVersions(eq("datasourceId", id), null).viewModel.versions;
        assertEquals(2, versions.size());
        assertEquals(200, s_api.downloadDatasourceVersion(versions.get(0).downloadUrl).get("responseCode"));
        // Deleting the version at index 1 is refused. Deleting all version content on the site is
        // accepted and marks the first listed version as deleted.
        assertNotNull(s_api.deleteDatasourceVersions(Arrays.asList(versions.get(1).id)).viewModel.errors);
        assertNull(s_api.deleteAllVersionContentOnSite().viewModel.errors);
        assertTrue(s_api.getDatasourceVersions(eq("datasourceId", id), null).viewModel.versions.get(0).deleted);

        // Deleting by connection id removes the data source that owns the connection, so lookup by
        // its latest name returns null.
        assertNull(s_api.deleteDatasourcesUsingDataConnectionIds(Arrays.asList(connection.id)).viewModel.errors);
        assertNull(s_api.getDatasources("Content Data 2"));
    }

    @Test
    public void schedulesTasksAndRefreshes() {
        String workbook = publishWorkbook("Refresh Book");
        String datasource = publishDatasource("Refresh Data");
        ScheduleDetails daily = new ScheduleDetails(3600, null, null, null, null);
        // The true argument is what separates this call from the weekly schedule's overload below.
        // The same daily details are reused for the weekly schedule and for the remote refresh
        // schedules.
        ScheduleViewModel created = s_api.createSchedule("Nightly Content", "Extracts", 40, false, true, "Daily", daily).viewModel;
        String schedule = created.id.toString();
        assertNotNull(created.runNextAt);
        // A second schedule with the same name is refused.
        assertNotNull(s_api.createSchedule("Nightly Content", "Extracts", 40, false, "Daily", daily).viewModel.errors);
        // Priority 30 replaces 40, and the listing shows it with one task, the workbook's; the
        // self-service task of the data source lives on its own schedule.
        assertNull(s_api.updateSchedule(schedule, "Nightly Content", "Extracts", 30, true, "Daily", daily).viewModel.errors);
        assertNull(s_api.createExtractTasks(schedule, "workbook", Arrays.asList(workbook), "RefreshExtractTask").viewModel.errors);
        SelfServiceScheduleViewModel hourly = new SelfServiceScheduleViewModel("Extracts", "Hourly", new ScheduleDetails(0, null, 60, null, null));
        assertNull(s_api.createExtractTasksSelfServiceSchedules(hourly, "datasource", Arrays.asList(datasource), "RefreshExtractTask", "Hourly Content").viewModel.errors);
        assertEquals("Hourly Content", s_api.getExtractTasks(eq("targetId", datasource), null, null, 0).viewModel.schedules.get(0).name);
        ScheduleViewModel listed = s_api.getSchedules(eq("name", "Nightly Content"), null, null, 0).viewModel.schedules.get(0);
        assertEquals(Integer.valueOf(30), listed.priority);
        assertEquals(Integer.valueOf(1), listed.taskCount);

        String task = s_api.getExtractTasks(eq("scheduleId", schedule), null, null, 0).viewModel.tasks.get(0).id.toString();
        // The extract-task setter's 10 is overwritten by setTasksPriority's 20, and 0 is rejected,
        // so the task ends at priority 20.
        assertNull(s_api.setExtractTasksPriority(Arrays.asList(task), 10).viewModel.errors);
        assertNull(s_api.setTasksPriority(Arrays.asList(task), 20).viewModel.errors);
        assertNotNull(s_api.setTasksPriority(Arrays.asList(task), 0).viewModel.errors);
        // Running the task records lastRunAt, which is checked together with the priority.
        assertNull(s_api.runTasks(Arrays.asList(task)).viewModel.errors);
        TaskViewModel ran = s_api.getExtractTasks(eq("scheduleId", schedule), null, null, 0).viewModel.tasks.get(0);
        assertEquals(Integer.valueOf(20), ran.priority);
        assertNotNull(ran.lastRunAt);
        assertNull(s_api.runSchedules(Arrays.asList(schedule)).viewModel.errors);
        assertNotNull(s_api.getWorkbook(workbook, 0).viewModel.hasExtracts);
        assertNull(s_api.runExtractRefreshesOnDatasources(RefreshType.RefreshExtract, datasource).viewModel.errors);
        assertNull(s_api.runExtractRefreshesOnWorkbooks(RefreshType.IncrementExtract, workbook).viewModel.errors);
        assertNotNull(s_api.getDataSource(datasource, false, 0).viewModel.lastRefreshedAt);
        // Disabling the schedule clears its next run time.
        assertNull(s_api.setEnabledStatusForSchedules(Arrays.asList(schedule), "false").viewModel.errors);
        assertNull(s_api.getSchedules(eq("name", "Nightly Content"), null, null, 0).viewModel.schedules.get(0).runNextAt);

        // Linked tasks run on schedules enabled for them.
        WebClientLinkedTaskApi linked = WebClientLinkedTaskApi.getSingletonInstance();
        // The item wraps the extract task's id as targetId; the first item in a linked task gets
        // step number 1.
        LinkedTaskItemViewModel item = new LinkedTaskItemViewModel();
        item.taskType = LinkedTaskItemViewModel.ContentType.Extract;
        item.linkedTaskContentItem = new RunFlowTaskBaseViewModel();
        item.linkedTaskContentItem.targetId = Integer.valueOf(task);
        String linkedTask = linked.createLinkedTask(schedule, Arrays.asList(item)).viewModel.id;
        assertEquals(Integer.valueOf(1), linked.getLinkedTask(linkedTask).viewModel.linkedTask.linkedTaskItems.get(0).stepNumber);
        assertNull(linked.deleteLinkedTasks(Arrays.asList(linkedTask)).viewModel.errors);
        assertNotNull(linked.getLinkedTask(linkedTask).viewModel.errors);
        // Made with the overload that lacks the boolean the first createSchedule call passed as
        // true; a linked task on this schedule is refused.
        String weekly = s_api.createSchedule("Weekly Content", "Extracts", 50, false, "Weekly", daily).viewModel.id.toString();
        assertNotNull(linked.createLinkedTask(weekly, Arrays.asList(item)).viewModel.errors);

        // Remote refresh schedules of a data source are told apart by type and timing.
        WebClientRasApi ras = WebClientRasApi.getSingletonInstance();
        RemoteRefreshScheduleViewModel early = new RemoteRefreshScheduleViewModel(null, "FullRefresh", null, null, "UTC", daily, "Daily");
        // late is early with startTime 7200. Creating early twice is refused, updating early to
        // late succeeds, and the listing then holds only late.
        RemoteRefreshScheduleViewModel late = early.clone();
        late.scheduleDetails.startTime = 7200;
        assertNull(ras.createRemoteRefreshSchedule("token", datasource, "FullRefresh", early).viewModel.errors);
        assertNotNull(ras.createRemoteRefreshSchedule("token", datasource, "FullRefresh", early).viewModel.errors);
        assertNull(ras.updateRemoteRefreshSchedule("token", datasource, early, late).viewModel.errors);
        List<RemoteRefreshScheduleViewModel> remote = ras.getRemoteRefreshSchedules(eq("targetId", datasource)).viewModel.schedules;
        assertEquals(Arrays.asList(late), remote);
        // Deleting by the old timing matches nothing and is refused, while deleting late succeeds.
        assertNotNull(ras.deleteRemoteRefreshSchedules("token", datasource, Arrays.asList(early)).viewModel.errors);
        assertNull(ras.deleteRemoteRefreshSchedules("token", datasource, Arrays.asList(late)).viewModel.errors);
        assertNull(ras.setDatasourceRemoteExpectedRefreshDuration("token", datasource, "PT10M").viewModel.errors);
        assertEquals("PT10M", s_api.getDataSource(datasource, false, 0).viewModel.expectedRefreshDuration);

        // Two tasks on one schedule, then one on another: each task keeps its own scheduleId.
        assertNull(s_api.createExtractTasks(schedule, "datasource", Arrays.asList(datasource), "RefreshExtractTask").viewModel.errors);
        // Tasks are fetched raw, ordered by scheduleId, then parsed into view models. Each parsed
        // task's scheduleId must equal the flat key of its index, e.g. 0.scheduleId for the first.
        Map<String, Object> bySchedule = run(new GetExtractTasksMethod(), "order", "[{\"field\":\"scheduleId\",\"ascending\":true}]");
        List<TaskViewModel> tasks = WebClientResponse.create(bySchedule, TaskListViewModel.class).viewModel.tasks;
        for (int i = 0; i < tasks.size(); i++) {
            // String.valueOf on both sides compares the values as text, so a null on one side is
            // read as "null".
            assertEquals(String.valueOf(tasks.get(i).scheduleId), String.valueOf(bySchedule.get(i + ".scheduleId")));
        }

        // Deleting the schedules removes their tasks as well, so the task count for the first
        // schedule drops to 0.
        assertNull(s_api.deleteSchedules(Arrays.asList(schedule, weekly)).viewModel.errors);
        assertEquals(0, s_api.getExtractTasks(eq("scheduleId", schedule), null, null, 0).viewModel.totalCount.intValue());
    }

    @Test
    public void permissionsSharingAndContainers() {
        String workbook = publishWorkbook("Shared Book");
        String user1 = userId("user1");
        String user2 = userId("user2");
        TypedIds book = new TypedIds();
        book.type = TypedId.TypedIdType.workbook;
        book.ids = Arrays.asList(Integer.valueOf(workbook));
        // The site's all-users group may view; a user's own rule beats it.
        assertEquals(Capability.CapabilityValueType.allowed, effective(user1, book, Capability.CapabilityType.read));
        assertEquals(Capability.CapabilityValueType.denied, effective(user1, book, Capability.CapabilityType.write));
        // Two explicit rules for user1 flip the group default: write is allowed and read is
        // denied.
        s_api.setContentPermissionsForUser("user1", TypedId.TypedIdType.workbook, workbook,
                Capability.CapabilityType.write, Capability.CapabilityValueType.allowed);
        s_api.setContentPermissionsForUser("user1", TypedId.TypedIdType.workbook, workbook,
                Capability.CapabilityType.read, Capability.CapabilityValueType.denied);
        ExplicitPermissionListViewModel explicit = s_api.getExplicitPermissions(book).viewModel;
        // The two rules show up as two permissions, with user1 as the first listed user.
        assertEquals(2, explicit.permissions.size());
        assertEquals(Integer.valueOf(user1), explicit.users.get(0).id);
        assertEquals(Capability.CapabilityValueType.allowed, effective(user1, book, Capability.CapabilityType.write));
        assertEquals(Capability.CapabilityValueType.denied, effective(user1, book, Capability.CapabilityType.read));

        // Only recipients who may read the workbook get it.
        ShareContentViewModel shared = s_api.shareContent(Integer.parseInt(workbook), "workbook",
                Arrays.asList(typedId(TypedId.TypedIdType.user, user1), typedId(TypedId.TypedIdType.user, user2)), null, "Have a look", false).viewModel;
        // user1, now denied read, is the failed recipient and user2 the successful one.
        assertEquals(user1, String.valueOf(shared.failedRecipients.get(0).recipientId));
        assertEquals(user2, String.valueOf(shared.successfulRecipients.get(0).recipientId));
        // user2 signs in to see the shared item and its message, and admin signs back in for the
        // rest of the test.
        s_api.signIn("user2", "user2", "");
        ShareActionListViewModel sharedWithMe = s_api.getSharedWithMe(null, null, new PagingParams(0, 10)).viewModel;
        assertEquals("Have a look", sharedWithMe.shareActions.iterator().next().message);
        assertEquals("Shared Book", sharedWithMe.content.iterator().next().name);
        s_api.signIn("admin", "admin", "");

        String project = s_api.createNewProject("Shared Project", null).viewModel.id;
        // After the move, the container reports the project's id and lists the workbook under the
        // key workbook.
        assertNull(s_api.moveContentToContainer(project, ContainerType.PROJECT, Arrays.asList(new ContentItem(workbook, "workbook"))).viewModel.errors);
        Container container = s_api.getContainerForContent(workbook, "workbook").viewModel;
        assertEquals(Integer.valueOf(project), container.id);
        assertEquals(Arrays.asList(Integer.valueOf(workbook)), container.contents.get("workbook"));
        // Locking permissions on the project is read back as controlledPermissionsEnabled.
        assertEquals(200, s_api.setContentControlledPermissions(true, project).responseCode);
        assertTrue(s_api.getProject(project, 0).viewModel.controlledPermissionsEnabled);
    }

    @Test
    public void favoritesTagsAndExploring() {
        String workbook = publishWorkbook("Favorite Book");
        String datasource = publishDatasource("Favorite Data");
        // The first view of the workbook, which is Overview.
        String view = s_api.getViews(eq("workbookId", workbook), null, null, 0).viewModel.views.get(0).id.toString();
        // Favorites are the signed-in user's own.
        s_api.signIn("user3", "user3", "");
        // Added as user3, so these favorites and the orderings below belong to user3.
        assertNull(s_api.addFavorite(workbook, FavoriteViewModel.ObjectType.workbook).viewModel.errors);
        assertNull(s_api.addFavorite(view, FavoriteViewModel.ObjectType.view).viewModel.errors);
        assertNull(s_api.addFavorite(datasource, FavoriteViewModel.ObjectType.datasource).viewModel.errors);
        List<FavoriteViewModel> favorites = s_api.getFavorites(null, null, null, 0).viewModel.favorites;
        // Favorites come back in the order they were added: workbook, view, data source.
        assertEquals("Favorite Book", favorites.get(0).objectName);
        // The data source to the top, then the workbook after the view.
        assertNull(s_api.orderFavorites(Arrays.asList(new FavoriteOrderingViewModel(favorites.get(2).id, null),
                new FavoriteOrderingViewModel(favorites.get(0).id, favorites.get(1).id)), 0).viewModel.errors);
        favorites = s_api.getFavorites(null, null, null, null, new HashMap<>()).viewModel.favorites;
        // Moving index 2 to the top and index 0 after index 1 gives Favorite Data, Overview,
        // Favorite Book.
        assertEquals(Arrays.asList("Favorite Data", "Overview", "Favorite Book"),
                Arrays.asList(favorites.get(0).objectName, favorites.get(1).objectName, favorites.get(2).objectName));
        assertNull(s_api.removeFavorite(view, FavoriteViewModel.ObjectType.view).viewModel.errors);
        // Removing the view leaves two favorites, and the workbook still reports itself as a
        // favorite.
        assertEquals(2, s_api.getFavorites(null, null, null, 0).viewModel.totalCount.intValue());
        assertTrue(s_api.getWorkbook(workbook, 0).viewModel.favorite);

        WebClientContentApi content = WebClientContentApi.getSingletonInstance();
        // The explore API gives counts as strings, e.g. "2" for the two remaining favorites.
        assertEquals("2", content.exploreFavoritedContentForUser(null, null).viewModel.totalCount);
        assertEquals("Favorite Data", content.exploreFavoriteContentForUser(null, null).viewModel.content.get(0).content.name);
        // Top-level projects are keyed by name, and the published content sits in Default.
        String defaultProject = s_api.getTopLevelProjects().get("Default").toString();
        ContentListViewModel inDefault = content.exploreContent(defaultProject, eq("name", "Favorite Book"), null, new PagingParams(0, 10)).viewModel;
        assertEquals("workbook", inDefault.content.get(0).contentType);
        assertEquals("true", inDefault.content.get(0).isFavorite);
        assertEquals("1", content.getContentForUser(eq("name", "Favorite Data"), null, null).viewModel.totalCount);

        // q1 is the tag that publishWorkbook attaches to every workbook it publishes.
        assertEquals("q1", s_api.getTags(eq("name", "q1"), null, null, 0).viewModel.tags.get(0).tagName);
        // Owner field values are matched on the label Admin, and the value is admin's user id.
        Field admin = s_api.getFieldValues("ownerId", "Admin", null, Resource.Type.WORKBOOK, 0).viewModel.fieldValues.get(0);
        assertEquals(userId("admin"), admin.value);
        assertEquals("Admin", admin.label);
        Field mixed = s_api.getFieldValuesForMixedContent("ownerId", "Admin", null, Resource.Type.WORKBOOK, 0).viewModel.fieldValues.get(0);
        // The mixed-content count must exceed the workbook-only count; in this test admin also
        // owns Favorite Data.
        assertTrue(Integer.parseInt(mixed.count) > Integer.parseInt(admin.count));
    }

    @Test
    public void tagsAddedToAndRemovedFromWorkbooks() {
        // A JSON array of the two new workbook ids as strings.
        String ids = "[\"" + publishWorkbook("Tag Book 1") + "\",\"" + publishWorkbook("Tag Book 2") + "\"]";
        assertEquals(0, run(new AddTagsToWorkbooksMethod(), "ids", ids, "tags", "[\"east\",\"west\"]").get("errorCount"));
        // Removing "WEST" takes off west, so tag removal ignores case and each workbook keeps q1
        // and east.
        assertEquals(0, run(new RemoveTagsFromWorkbooksMethod(), "ids", ids, "tags", "[\"WEST\"]").get("errorCount"));
        assertEquals(Arrays.asList("q1", "east"), List.copyOf(s_api.getWorkbook("Tag Book 2").tags));
        assertEquals(2, s_api.getWorkbooks(eq("tags", "east"), null, null, 0).viewModel.totalCount.intValue());
        // An id of 0 matches no workbook and is counted as one error.
        assertEquals(1, run(new AddTagsToWorkbooksMethod(), "ids", "[\"0\"]", "tags", "[\"east\"]").get("errorCount"));
    }

    @Test
    public void assignPermissionsToContents() {
        String workbook = publishWorkbook("Assigned Book");
        String user3 = userId("user3");
        TypedIds book = new TypedIds();
        book.type = TypedId.TypedIdType.workbook;
        book.ids = Arrays.asList(Integer.valueOf(workbook));
        // The rule is JSON with %s standing for the workbook id, so the same text is sent once
        // with the real id and once with 0, which yields one error.
        String rules = "[{\"authorizable\":{\"type\":\"workbook\",\"id\":%s},\"grantee\":{\"type\":\"user\",\"id\":" + user3
                + "},\"permissions\":[{\"capability\":\"write\",\"value\":\"allowed\"}]}]";
        // A successful assignment answers with an actionId, and the new rule then shows as allowed
        // write for user3.
        assertNotNull(run(new AssignPermissionsToContentsMethod(), "authorizables", String.format(rules, workbook)).get("actionId"));
        assertEquals(Capability.CapabilityValueType.allowed, effective(user3, book, Capability.CapabilityType.write));
        assertEquals(1, run(new AssignPermissionsToContentsMethod(), "authorizables", String.format(rules, "0")).get("errorCount"));
    }

    /** Credentials saved by the OAuth sign-in of data connections, used by a data source's connection. */
    @Test
    public void savedOAuthCredentials() {
        String datasource = publishDatasource("OAuth Data");
        // Two credentials are saved for user1: google_drive and dropbox.
        String first = saveOAuthCredential("google_drive");
        String second = saveOAuthCredential("dropbox");
        assertEquals("2", run(new GetOAuthCredentialsMethod()).get("totalCount"));
        // dropbox is tied to the data source, while the connection is pointed at the google_drive
        // entry through keychainEntryId.
        assertEquals(0, run(new AssociateOAuthCredentialMethod(), "credentialId", second, "resourceId", datasource, "resourceType", "datasource").get("errorCount"));
        assertEquals("dropbox", run(new GetOAuthCredentialAssociatedWithResourceMethod(), "resourceId", datasource, "resourceType", "datasource").get("type"));
        assertEquals(0, run(new UpdateConnectionsOAuthMethod(), "ids", "[\"" + datasource + "\"]", "keychainEntryId", first).get("errorCount"));
        assertTrue(s_api.getDataConnections(eq("datasourceId", datasource), null, null, 0).viewModel.dataConnections.get(0).connectionOAuth);

        // Testing the credential succeeds before deletion and gives one error after it. Clearing
        // saved passwords then leaves a count of "0".
        assertEquals(0, run(new TestOAuthCredentialMethod(), "id", first).get("errorCount"));
        assertEquals(0, run(new DeleteOAuthCredentialsMethod(), "ids", "[\"" + first + "\"]").get("errorCount"));
        assertEquals(1, run(new TestOAuthCredentialMethod(), "id", first).get("errorCount"));
        assertEquals(0, run(new ClearSavedPasswordsMethod()).get("errorCount"));
        assertEquals("0", run(new GetOAuthCredentialsMethod()).get("totalCount"));
    }

    /** Signs in to the stand-in's OAuth provider as user1 and saves the credential for the signed-in user. */
    private static String saveOAuthCredential(String dataClass) {
        // The provider's code for this data class is exchanged with an empty state, and the
        // returned id names the saved credential.
        String code = (String) run(new RequestOAuthMethod(), "data_class", dataClass, "username", "user1@example.com", "password", "user1").get("code");
        return (String) run(new AddOAuthTokenMethod(), "state", "", "code", code).get("id");
    }
}

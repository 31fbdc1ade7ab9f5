/*
 * Drives ServerStateManager through four scenarios, each after a fresh API login. The first covers
 * workbooks in a project and their snapshot, renames, favourites, recents and versions. The second
 * covers data source counts before and after publishing, and the third local and synced groups.
 * The fourth covers server settings, health and display mode. Exact counts are asserted on
 * snapshots filtered by uploaded content, while the unfiltered state is compared against a
 * baseline count. Tests end by deleting or cleaning up what they created.
 */
package com.elverel.vizportal.test.serverStateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.assumptions.AssumeServerIsResponsive;
import com.elverel.vizportal.test.serverStateManager.ServerStateManager.DataSourceFile;
import com.elverel.vizportal.test.serverStateManager.ServerStateManager.WorkbookFile;
import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.webClientApi.viewmodels.FavoriteViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Project;
import com.elverel.vizportal.test.webClientApi.viewmodels.View;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Publishing from the pools, snapshots, clean-up, groups, content operations and server settings. */
public class ServerStateManagerTest {

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
    }

    /**
     * Signs in before every test, so each one starts as the default user whatever session the
     * previous test left behind.
     */
    @Before
    public void signIn() {
        ManagerBase.loginViaApi();
    }

    @Test
    public void workbooksInAProjectAndTheirSnapshot() {
        ServerStateManager state = new ServerStateManager();
        Project project = state.createProject();
        // Asking again for an existing project name must return that project, with the same id.
        assertEquals(project.id, state.createProjectIfNotExist(project.name, "again").id);
        String workbookId = state.publishWorkbook(WorkbookFile.TWO_SHEETS_WORKBOOK).workbookId;

        // The filtered snapshot holds one project, one workbook, and two views from the two-sheet
        // workbook.
        ServerState snapshot = state.getServerStateFilteredByUploadedContent();
        assertEquals(1, snapshot.Projects.size());
        assertEquals(1, snapshot.Workbooks.size());
        assertEquals(2, snapshot.Views.size());
        assertEquals(project.name, snapshot.Workbooks.get(0).projectName);

        View view = state.getViewsInWorkbook(workbookId).viewModel.views.get(0);
        state.renameWorkbook(workbookId, "Renamed");
        state.renameView(view.id.toString(), "First");
        assertEquals("Renamed", state.getWorkbookById(workbookId).name);
        assertEquals("First", state.getFirstViewInWorkbook(state.getWorkbookByName("Renamed")).name);
        state.setDisplayTab(Collections.singletonList(workbookId), "false");
        assertNull(state.addFavorite(workbookId, FavoriteViewModel.ObjectType.workbook).viewModel.errors);
        state.markAsRecentlyViewed(view.id.toString(), "view");
        assertEquals(1, state.getDetailedRecents(null, null, null).recentlyUsedResource.size());
        // getUserID returns a string, and setProjectOwner takes an int.
        assertNull(ServerStateManager.setProjectOwner(Integer.parseInt(ServerStateManager.getUserID(UserPool.USER1)),
                project.id).viewModel.errors);

        // Publishing again under the renamed workbook's name in the same project gives that
        // workbook a second version, so the version count is 2.
        state.publishWorkbook(project.name, "Renamed", WorkbookFile.ONE_SHEETS_WORKBOOK, null);
        assertEquals(2, state.getWorkbookVersions(workbookId).totalCount.intValue());
        ManagerBase.loginViaApi("", "basicuser", "basicuser");
        // basicuser cannot publish to Default. publishWorkbookExpectError returns the status as
        // the string "403".
        assertEquals("403", state.publishWorkbookExpectError("Default", "Lost", WorkbookFile.ONE_SHEETS_WORKBOOK, null));
        // Signs back in as the default user, so the remaining calls and the cleanup do not run as
        // basicuser.
        ManagerBase.loginViaApi();
        assertTrue(state.getSiteNamesAcrossAllPods().viewModel.siteNames.size() >= 2);

        state.deleteWorkbook(project.name, "Renamed");
        // Cleanup also removes the project made by createProject, so getProject returns null for
        // its name.
        state.cleanUpUploadedContent();
        assertNull(state.getProject(project.name));
        Project other = state.createProject();
        // Static, and works by project name only.
        ServerStateManager.deleteProjectIfExists(other.name);
        assertNull(state.getProject(other.name));
    }

    @Test
    public void datasourcesAndTheirSnapshots() {
        ServerStateManager state = new ServerStateManager();
        // Baseline count of published data sources already on the server, taken before anything is
        // published.
        int published = state.getExistingServerState().PublishedDatasources.size();
        state.publishDatasource(DataSourceFile.MYSQL, "Live orders");
        state.publishWorkbook(WorkbookFile.ONE_SHEETS_WORKBOOK);
        ServerState uploaded = state.getServerStateFilteredByUploadedContent();
        assertEquals(1, uploaded.PublishedDatasources.size());
        // The published source plus the source embedded in the workbook make two in
        // AllDatasources, while PublishedDatasources counts only the one published on its own.
        assertEquals(2, uploaded.AllDatasources.size());
        assertEquals(published + 1, state.getServerState().PublishedDatasources.size());
        assertEquals("db-server.example", state.getDatasourceByName("Live orders").connectionDetails.serverName);

        assertEquals(200, state.deleteDatasource("Default", "Live orders").responseCode);
        // After clearState the existing-state count is back to the baseline, since Live orders was
        // deleted above.
        state.clearState();
        assertEquals(published, state.getExistingServerState().PublishedDatasources.size());
    }

    @Test
    public void groups() {
        ServerStateManager state = new ServerStateManager();
        String groupId = state.createLocalGroup("Reviewers");
        assertEquals(groupId, ServerStateManager.getGroupID("Reviewers"));
        assertEquals("Reviewers", state.getGroupDetails(groupId).groupName);
        String userId = ServerStateManager.getUserID(UserPool.USER1);
        // Two ways of adding members: one user to one group, and lists of users to lists of
        // groups. Together they bring the group to two members.
        state.addUserToGroup(userId, groupId);
        state.addUsersToGroups(Arrays.asList(ServerStateManager.getUserID(UserPool.USER2)), Arrays.asList(groupId));
        assertEquals(2, state.getGroup(groupId).numberOfUsers.intValue());
        // Returns the id of the group synced from the given domain and group name. It must then
        // appear among the group ids alongside the local group.
        String synced = state.syncADGroup("example.local", "Analysts");
        assertTrue(state.getGroupIDs().containsAll(Arrays.asList(groupId, synced)));
        // The synced group is deleted here, and cleanUpUploadedContent then removes the local
        // group.
        state.deleteGroup(synced);
        state.cleanUpUploadedContent();
        assertFalse(state.getGroupIDs().contains(groupId));
    }

    @Test
    public void serverSettingsAndHealth() {
        ServerStateManager state = new ServerStateManager();
        // Each setting is changed, read back, and changed again. The test ends with scheduling on
        // and the default language set to en.
        state.toggleSetServerSettingsAPI(AdminSettingEnum.SCHEDULING, false);
        assertFalse(state.optionGetServerSettingAPI(AdminSettingEnum.SCHEDULING));
        state.toggleSetServerSettingsAPI(AdminSettingEnum.SCHEDULING, true);
        assertTrue(state.optionGetServerSettingAPI(AdminSettingEnum.SCHEDULING));
        state.toggleSetdefaultLangLocaleSettingAPI(AdminSettingEnum.DEFAULT_LANGUAGE, "de");
        assertEquals("de", state.getdefaultLangLocaleSettingAPI(AdminSettingEnum.DEFAULT_LANGUAGE));
        state.toggleSetdefaultLangLocaleSettingAPI(AdminSettingEnum.DEFAULT_LANGUAGE, "en");

        assertEquals(ServerAuthMethod.LOCAL, ServerStateManager.getServerConfigurationType());
        assertTrue(ServerStateManager.isServerResponsive());
        AssumeServerIsResponsive.checkIsServerResponsive();
        assertNotNull(state.getServerInfo().processes);
        // The List display mode shows up in the session's user view model as the lowercase string
        // "list".
        ServerStateManager.updateDisplayMode(DisplayMode.List);
        assertEquals("list", WebClientApi.getSingletonInstance().getSessionInfo().viewModel.user.displayMode);
        assertFalse(ServerStateManager.isServerUsingSubscriptionLicense());
    }
}

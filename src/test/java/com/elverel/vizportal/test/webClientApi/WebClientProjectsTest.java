/*
 * Drives the project calls of the WebClientApi singleton against the server that StandInSupport
 * starts. manageProjects builds a chain of projects, top above child, and then moves other below
 * child. It reads the projects back, lists and pages them, renames, changes owner, moves and
 * enables controlled permissions. It then deletes top and checks that everything below it is gone.
 * Neither test has a per-test setup, so each one begins with its own admin signIn.
 */
package com.elverel.vizportal.test.webClientApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.ProjectListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SingleProjectViewModel;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Projects against the stand-in server. */
public class WebClientProjectsTest {

    /**
     * WebClientApi singleton, fetched once after the server is up. Each call goes through this one
     * object, so the session it acts in is set by whichever signIn ran last.
     */
    private static WebClientApi s_api;

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
        s_api = WebClientApi.getSingletonInstance();
    }

    @Test
    public void manageProjects() {
        s_api.signIn("admin", "admin", "");
        // Ids come back as strings. The child's parent is passed as Integer.valueOf(top), so a
        // non-numeric id would throw NumberFormatException here.
        String top = s_api.createNewProject("Projects Top", "top").viewModel.id;
        String child = s_api.createProject("Projects Child", "child", Integer.valueOf(top)).viewModel.id;
        String other = s_api.createNewProject("Projects Other", null).viewModel.id;
        // The second "Projects Top" is expected to come back with errors, not as a new project.
        assertNotNull(s_api.createNewProject("Projects Top", "again").viewModel.errors);

        SingleProjectViewModel read = s_api.getProject(child, 0).viewModel;
        assertEquals("child", read.description);
        assertEquals(Integer.valueOf(top), read.parentProjectId);
        assertEquals("admin", read.owner.username);

        Map<String, Integer> topLevel = s_api.getTopLevelProjects();
        assertTrue(topLevel.containsKey("Projects Top") && !topLevel.containsKey("Projects Child"));
        // A page of one project from the start. Three projects were made above, so exactly one is
        // returned and moreItems must be true.
        ProjectListViewModel page = s_api.getWritableProjects(null, new PagingParams(0, 1), null, null).viewModel;
        assertEquals(1, page.projects.size());
        assertTrue(page.moreItems);
        // At least three, not exactly three, because other projects may already exist on the
        // server.
        assertTrue(s_api.getDestinationProjects("workbook", null, null, null).viewModel.totalCount >= 3);
        // The first entry in child's ancestors is expected to be top.
        assertEquals("Projects Top", s_api.getProjectAncestors(child).viewModel.projects.get(0).name);
        assertTrue(s_api.getProjectActions(child, 0).viewModel.setName);

        assertNull(s_api.setProjectName(child, "Projects Renamed").viewModel.errors);
        // The new owner is the signed-in admin's own id from getSessionInfo, so no second user is
        // needed.
        assertNull(s_api.setProjectsOwner(Arrays.asList(child), s_api.getSessionInfo().viewModel.user.id).viewModel.errors);
        // After this move the chain is top > child > other. Moving top into other would put top
        // below itself, so that call is expected to fail.
        assertNull(s_api.moveProjectsToProject(Arrays.asList(other), child).viewModel.errors);
        assertNotNull(s_api.moveProjectsToProject(Arrays.asList(top), other).viewModel.errors);
        assertNull(s_api.setProjectControlledPermissions(true, child).viewModel.errors);
        SingleProjectViewModel changed = s_api.getProject(child, 0).viewModel;
        assertEquals("Projects Renamed", changed.name);
        assertTrue(changed.controlledPermissionsEnabled);
        // other now has two ancestors, top and child.
        assertEquals(2, s_api.getProjectAncestors(other).viewModel.projects.size());

        // Deleting a project deletes the projects in it.
        assertNull(s_api.deleteProjects(Arrays.asList(top)).viewModel.errors);
        // other lay below top by way of child, so reading it after top is deleted must give
        // errors.
        assertNotNull(s_api.getProject(other, 0).viewModel.errors);
        assertFalse(s_api.getTopLevelProjects().containsKey("Projects Top"));
    }

    @Test
    public void projectNeedsName() {
        s_api.signIn("admin", "admin", "");
        // The first error of an empty-named project carries code "10001", and no project with an
        // empty name is listed afterwards.
        assertEquals("10001", s_api.createNewProject("", null).viewModel.errors.get(0).code);
        assertFalse(s_api.getTopLevelProjects().containsKey(""));
    }
}

/*
 * Checks helper classes from this package against a server that StandInSupport starts, with one
 * API login for the whole class. Each test covers one area: explicit permissions granted to a
 * local group and read back, the permission and lexicon XML validators run on a hand-built
 * document, user CSV rows built from a parameter map, configuration values and session lookups,
 * and workbook revisions. assertFails turns an expected assertion failure into a pass, so the test
 * can check that a validator rejects bad input. Tests that create content remove it at the end.
 */
package com.elverel.vizportal.test.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elverel.vizportal.test.serverStateManager.LocaleEnum;
import com.elverel.vizportal.test.serverStateManager.ManagerBase;
import com.elverel.vizportal.test.serverStateManager.ServerStateManager;
import com.elverel.vizportal.test.serverStateManager.ServerStateManager.WorkbookFile;
import com.elverel.vizportal.test.serverStateManager.UserPool;
import com.elverel.vizportal.test.serverStateManager.Utils;
import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.webClientApi.viewmodels.Capability;
import com.elverel.vizportal.test.webClientApi.viewmodels.Project;
import com.elverel.vizportal.test.webClientApi.viewmodels.TypedId.TypedIdType;
import com.elverel.vizportal.test.webClientApi.viewmodels.TypedIds;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.AssumptionViolatedException;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import standin.StandInSupport;

/** The helpers for permissions, lexicon XML, the user CSV, configuration, workbooks and utilities. */
public class StateHelpersTest {

    /**
     * Runs once before any test in the class. The server must be started before loginViaApi is
     * called.
     */
    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
        ManagerBase.loginViaApi();
    }

    /**
     * Passes only when the check throws an AssertionError. If the check returns normally, fail
     * raises a new AssertionError from outside the try, so the catch does not swallow it.
     */
    private static void assertFails(Runnable check) {
        try {
            check.run();
        } catch (AssertionError expected) {
            return;
        }
        fail("the check passed");
    }

    @Test
    public void explicitPermissionsForAGroup() {
        ServerStateManager state = new ServerStateManager();
        Project project = state.createProject();
        String groupId = state.createLocalGroup("Permitted");
        Capability read = new Capability();
        read.capability = Capability.CapabilityType.read;
        read.value = Capability.CapabilityValueType.allowed;
        // A null errors field in the view model means the server accepted the grant of read,
        // allowed, to the group.
        assertNull(PermissionsAPIManager.setExplicitPermissions(project, state.getGroup(groupId),
                Collections.singletonList(read)).viewModel.errors);
        // Reads back the explicit permissions of this single project. The first entry's grantee
        // must be of type group.
        TypedIds authorizables = new TypedIds();
        authorizables.type = TypedIdType.project;
        authorizables.ids = Collections.singletonList(project.id);
        assertEquals(TypedIdType.group, WebClientApi.getSingletonInstance().getExplicitPermissions(authorizables)
                .viewModel.permissions.get(0).grantee.type);
        // Removes the project and the group that were created through this manager.
        state.cleanUpUploadedContent();
    }

    @Test
    public void permissionAndLexiconChecks() throws Exception {
        // One grantee, a group, with one allowed read capability. It is embedded in the view
        // below.
        String grantee = "<grantee><name>g</name><friendly_name>G</friendly_name><id>1</id><is_group>true</is_group>"
                + "<capabilities><capability><name>read</name><id>1</id><is_allowed>true</is_allowed></capability></capabilities></grantee>";
        // The %d fills the views count. With 1 it matches the single view element listed; with 2
        // it does not.
        String xml = "<workbook-permissions><permissions><views><count>%d</count><view><name>v</name><repository-url>v</repository-url>"
                + "<count>1</count>" + grantee + "</view></views></permissions>"
                + "<lexicon><groups/><users/></lexicon></workbook-permissions>";
        Document good = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), String.format(xml, 1));
        PermissionsValidator.verifyPermissionsModel(good, "workbook-permissions", "view", "views");
        LexiconValidator.verifyGroupsAndUsersPresent(good, false);
        // This document claims two views but lists one, so verifyPermissionsModel must reject it.
        Document miscounted = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), String.format(xml, 2));
        assertFails(() -> PermissionsValidator.verifyPermissionsModel(miscounted, "workbook-permissions", "view", "views"));
        // The lexicon's groups and users elements are empty. The same document passes the check
        // with false and must fail it with true.
        assertFails(() -> LexiconValidator.verifyGroupsAndUsersPresent(good, true));
    }

    @Test
    public void usersCsv() throws IOException {
        // Two users. User 1 gives only a name, so its row shows the values the helper fills in
        // when fields are missing.
        ParamsMap params = ParamsMap.fromMap(Map.of("userCount", "2", "username1", "u1", "username2", "u2",
                "password2", "pw", "licenseLevel2", "viewer", "administrator2", "none", "email2", "u2@example.com"));
        String csv = UsersCsvHelper.createCsvString(params);
        // In user 1's row, missing fields become empty columns or the defaults interactor, system
        // and yes. In user 2's row, the given password, viewer, none and email replace those
        // defaults. Each row ends with a newline.
        assertEquals("u1,,,interactor,system,yes,\nu2,pw,,viewer,none,yes,u2@example.com\n", csv);
        // The file from generateCsvFile holds the same rows without the final newline, which is
        // why the string is trimmed before comparing.
        assertEquals(csv.trim(), Files.readString(new File(UsersCsvHelper.generateCsvFile(params)).toPath()));
        // Two post-body parts are built for the two users.
        assertEquals(2, UsersCsvHelper.createPostBodyParts(params).size());
    }

    @Test
    public void configurationFlagsAndSession() {
        VizportalApiLibConfig config = VizportalApiLibConfig.getInstance();
        // The configured workbook location must contain the one-sheet workbook file that the
        // publishing tests use.
        assertTrue(new File(config.getTestWorkbooksLocation(), WorkbookFile.ONE_SHEETS_WORKBOOK.filename).isFile());
        assertEquals("0", config.getSolrWaitTime());
        assertFalse(config.getFeatureFlags().isLicenseUponLoginEnabled);
        // The licence-upon-login flag is off, so assumeGrantLicenseModeEnabled must throw
        // AssumptionViolatedException. The test catches that exception itself, so the test is not
        // skipped, and fail marks a normal return as a failure.
        try {
            config.assumeGrantLicenseModeEnabled();
            fail("the licence-upon-login flag is off on the server");
        } catch (AssumptionViolatedException expected) {
            // a licence check stays in force
        }
        // getSessionInfo with admin credentials reports admin both after logout and after signing
        // in as user1, so its result does not follow the current session.
        WebClientApi.getSingletonInstance().logout();
        assertEquals("admin", SessionInfo.getSessionInfo("admin", "admin").user.username);
        WebClientApi.getSingletonInstance().signIn("user1", "user1", "");
        assertEquals("admin", SessionInfo.getSessionInfo("admin", "admin").user.username);
        assertFalse(Utils.isUserTimeZoneEnabled());
        // A time of 13:13 on the 24-hour clock is shown as 1:13 PM in US English, after an
        // abbreviated month, the day and the year.
        assertEquals("Mar 8, 2016, 1:13 PM", Utils.formatDateTime(new DateTime(2016, 3, 8, 13, 13), LocaleEnum.ENGLISH_US));
        // nextAlphanumeric(12) must yield exactly 12 letters or digits.
        assertTrue(Randomness.random.nextAlphanumeric(12).matches("[A-Za-z0-9]{12}"));
    }

    @Test
    public void workbookRevisions() {
        ServerStateManager state = new ServerStateManager();
        // Publishes both workbook files under one name in the Default project. The returned id
        // belongs to the workbook that now carries that name.
        String id = WorkbookUtils.publishWorkbookRevisionsFromList(state, "", UserPool.DEFAULT, "Default", "Revisions",
                Arrays.asList(WorkbookFile.ONE_SHEETS_WORKBOOK, WorkbookFile.TWO_SHEETS_WORKBOOK));
        assertEquals("Revisions", state.getWorkbookById(id).name);
        // 10100 against 10000 is within the loose comparison's slack and 10300 is not, so the
        // allowed difference lies between 1% and 3%.
        WorkbookUtils.validateSizeLooseComparison(10000, 10100);
        assertFails(() -> WorkbookUtils.validateSizeLooseComparison(10000, 10300));
        // Deletes the workbook by its project name and workbook name.
        state.deleteWorkbook("Default", "Revisions");
    }
}

/*
 * Checks server-wide settings, per-user preferences, server and worker-process info, licensing,
 * ziplogs and the search-index rebuild through the WebClientApi singleton. The @Before method
 * signs each test in as admin. updateAndResetSettings changes guestEnabled and defaultLocale and
 * expects resetServerSettings to bring back false and "en_US". ziplogSendsLogsUpToDate attaches a
 * log4j appender to MethodBase's logger for the duration of one call, so it can inspect the JSON
 * body that call posts.
 */
package com.elverel.vizportal.test.webClientApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.apiMethods.common.MethodBase;
import com.elverel.vizportal.test.apiMethods.webClient.GetServerSettingsUnauthenticatedMethod;
import com.elverel.vizportal.test.webClientApi.viewmodels.ActionIdViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.LicensingInfoViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ServerSettingsInfo;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkerProcessInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Server settings and maintenance against the stand-in server. */
public class WebClientServerSettingsTest {

    /**
     * Shared WebClientApi singleton. Its session is reset to admin before every test by signIn
     * below.
     */
    private static WebClientApi s_api;

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
        s_api = WebClientApi.getSingletonInstance();
    }

    @Before
    public void signIn() {
        // Runs before each test, so a test that left another user signed in cannot affect the next
        // one.
        s_api.signIn("admin", "admin", "");
    }

    @Test
    public void updateAndResetSettings() {
        // The authentication type is read through the unauthenticated settings call and is
        // expected to be "local".
        assertEquals("local", s_api.getServerSettingsUnauthenticated().viewModel.authenticationType.type);
        // The same call also runs through its method class, whose verify() applies that class's
        // own checks to the response.
        GetServerSettingsUnauthenticatedMethod unauthenticated = new GetServerSettingsUnauthenticatedMethod();
        unauthenticated.run();
        unauthenticated.verify();
        // This call's result is checked on its raw JSON, so any "errors" key anywhere in the body
        // fails the assertion.
        assertFalse(s_api.updateBooleanServerSetting("guestEnabled", true).json.contains("errors"));
        assertNull(s_api.updateStringServerSetting("defaultLocale", "de_DE").viewModel.errors);
        ServerSettingsInfo changed = s_api.getServerSettings(0).viewModel.serverSettings;
        assertTrue(changed.isGuestEnabled);
        assertEquals("de_DE", changed.defaultLocale);

        // A setting of the wrong type is refused.
        assertNotNull(s_api.updateStringServerSetting("guestEnabled", "yes").viewModel.errors);

        // The reset expects guestEnabled false and defaultLocale "en_US" afterwards, whatever the
        // update calls above had set.
        assertNull(s_api.resetServerSettings(0).viewModel.errors);
        ServerSettingsInfo reset = s_api.getServerSettings(0).viewModel.serverSettings;
        assertFalse(reset.isGuestEnabled);
        assertEquals("en_US", reset.defaultLocale);
    }

    @Test
    public void userPreferences() {
        // The display mode is expected to take effect in the same session: the next getSessionInfo
        // already reports "dark".
        assertEquals(200, s_api.updateDisplayMode("dark").responseCode);
        assertEquals("dark", s_api.getSessionInfo().viewModel.user.displayMode);
        assertNull(s_api.setShowWelcomeScreen(false).viewModel.errors);
    }

    @Test
    public void serverInfoLicensingAndMaintenance() {
        // The first worker process reported by getServerInfo is passed back whole to ask for its
        // status.
        WorkerProcessInfo process = s_api.getServerInfo(0).viewModel.processes.get(0);
        assertEquals("Active", s_api.getWorkerProcessStatus(process).viewModel.status);

        LicensingInfoViewModel licensing = s_api.getLicensingInfo().viewModel;
        // Two different calls must agree on the same count: the remaining seats in the licensing
        // info and usersRemaining in the quota.
        assertEquals(licensing.seatLicensingInfo.numRemainingSeats,
                s_api.getRemainingUserQuota().viewModel.usersRemaining);
        assertNotNull(s_api.getServerLicenseType().viewModel.licenseType);

        // Full ziplog lifecycle: generate, status "complete", a download URI, delete, and then the
        // info call returns errors.
        assertNull(s_api.generateZiplog(0, null).viewModel.errors);
        assertEquals("complete", s_api.getZiplogInfo(0).viewModel.status);
        assertNotNull(s_api.getZiplogUri(0).viewModel.data);
        assertNull(s_api.deleteZiplog(0).viewModel.errors);
        assertNotNull(s_api.getZiplogInfo(0).viewModel.errors);

        // The rebuild returns an action id. Its string form is looked up, and the action is
        // expected to be "completed" already when asked.
        WebClientResponse<ActionIdViewModel> rebuild = s_api.rebuildSearchIndex(0);
        assertEquals("completed",
                s_api.getActionInfo(rebuild.viewModel.actionId.toString(), null, 0).viewModel.actions.get(0).state);
    }

    @Test
    public void ziplogSendsLogsUpToDate() {
        // The method classes log each JSON call's body as they post it.
        List<String> posts = new ArrayList<>();
        // Collects each message logged to MethodBase's logger as a string. No layout is needed
        // because the message is taken with String.valueOf, and close has nothing to release.
        AppenderSkeleton capture = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                posts.add(String.valueOf(event.getMessage()));
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        // Attached just for the one call and removed in finally, so a failing assertion still
        // detaches it from the shared logger.
        Logger.getLogger(MethodBase.class).addAppender(capture);
        try {
            assertNull(s_api.generateZiplog(0, 3).viewModel.errors);
        } finally {
            Logger.getLogger(MethodBase.class).removeAppender(capture);
        }
        // posts.toString() is the failure message, so a failure prints every body captured. The
        // integer 3 passed in is expected to appear in the body as the string "3".
        assertTrue(posts.toString(), posts.stream().anyMatch(post -> post.contains("\"generateZiplog\"")
                && post.contains("\"logsUpToDate\":\"3\"")));
    }
}

/*
 * Signs in as different users and onto different sites through the WebClientApi singleton, then
 * checks the resulting session. It checks user, site and role, site switching and sign-out. It
 * also checks the errors for a wrong password and for switching to a site the user is not on.
 * There is no per-test setup: each test begins with its own signIn, which sets the session every
 * later call uses.
 */
package com.elverel.vizportal.test.webClientApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SessionViewModel;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Sign in, session, switch site and sign out against the stand-in server. */
public class WebClientSignInTest {

    /**
     * Shared WebClientApi singleton. Its session belongs to whichever signIn or switchSite ran
     * last.
     */
    private static WebClientApi s_api;

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
        s_api = WebClientApi.getSingletonInstance();
    }

    @Test
    public void signInSwitchSiteAndSignOut() {
        // The third argument is a site url name. "" is the default site, which getSessionInfo
        // later reports as urlName "".
        WebClientResponse<SessionViewModel> user = s_api.signIn("user1", "user1", "");
        assertEquals(200, user.responseCode);
        assertNull(user.viewModel.errors);
        assertEquals("user1", user.viewModel.user.username);
        assertEquals("Explorer", user.viewModel.site.role);

        // Signing in to another site goes through switchSite.
        WebClientResponse<SessionViewModel> admin = s_api.signIn("admin", "admin", "sales");
        assertEquals("sales", admin.viewModel.site.urlName);
        assertEquals("ServerAdministrator", admin.viewModel.site.role);
        assertEquals("sales", s_api.getSessionInfo().viewModel.site.urlName);

        // switchSite("") moves the session back to the default site.
        assertEquals(200, s_api.switchSite("").responseCode);
        assertEquals("", s_api.getSessionInfo().viewModel.site.urlName);

        assertEquals(200, s_api.logout().responseCode);
        // After logout, session info answers 401 with errors, and so do other calls such as
        // getProjects.
        WebClientResponse<SessionViewModel> signedOut = s_api.getSessionInfo();
        assertEquals(401, signedOut.responseCode);
        assertNotNull(signedOut.viewModel.errors);
        assertEquals(401, s_api.getProjects(null, null, null, null).responseCode);
    }

    @Test
    public void wrongPasswordIsAnError() {
        WebClientResponse<SessionViewModel> response = s_api.signIn("user1", "not-the-password", "");
        assertEquals(401, response.responseCode);
        // Exactly one error, and no user in the view model.
        assertEquals(1, response.viewModel.errors.size());
        assertNull(response.viewModel.user);
    }

    @Test
    public void switchingToASiteTheUserIsNotOnIsAnError() {
        s_api.signIn("user1", "user1", "");
        WebClientResponse<ErrorListViewModel> response = s_api.switchSite("sales");
        assertEquals(1, response.viewModel.errors.size());
        // A refused switch leaves the session on the default site.
        assertEquals("", s_api.getSessionInfo().viewModel.site.urlName);
    }
}

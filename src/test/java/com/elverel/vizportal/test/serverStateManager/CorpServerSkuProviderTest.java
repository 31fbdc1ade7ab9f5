/*
 * With the default configuration, ServerSkuManager hands out a CorpServerSkuProvider. The test
 * binds it to a site, checks the default admin and the twelve site users, and gives USER1 the
 * Viewer role on that site. It then releases the site and checks that the role is gone. Both role
 * checks read USER1's site roles by site id, so the numeric id is turned into a string.
 */
package com.elverel.vizportal.test.serverStateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.desktopapi.publicApi.UserLoginResponse;
import com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** The self-managed server provider binds a per-class site and releases it. */
public class CorpServerSkuProviderTest {

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
    }

    @Test
    public void bindAddUserAndRelease() {
        IServerSkuProvider server = ServerSkuManager.getSingletonInstance().getServer();
        assertTrue(server instanceof CorpServerSkuProvider);
        // bindToTestSite must run first, because the default site name, user and users read below
        // come from this binding.
        UserLoginResponse login = server.bindToTestSite();
        assertEquals(200, login.responseCode);
        String site = server.getDefaultSiteName();
        assertEquals("siteadmin", server.getDefaultUser().getName());
        assertEquals(12, server.getDefaultSiteUsers().size());

        // Adds the pooled user to the bound site with the Viewer role.
        server.addUserToSiteWithSiteRole(site, UserPool.USER1, SiteRole.Viewer);
        String siteId = String.valueOf(server.getDefaultSiteId());
        assertTrue(new UserManager(UserPool.USER1).getUserSiteRoles().stream()
                .anyMatch(r -> r.siteId.equals(siteId) && r.siteRole == SiteRole.Viewer));

        // Releasing the site must drop every role USER1 held on it.
        server.releaseTestSite();
        assertTrue(new UserManager(UserPool.USER1).getUserSiteRoles().stream().noneMatch(r -> r.siteId.equals(siteId)));
    }
}

/*
 * Switches the configuration to the ONLINE sku and a config override before any test, so
 * ServerSkuManager returns an OnlineServerSkuProvider. The test binds to the mobile-test
 * automation site and checks its name, default user and user count against ServerTestConfig. It
 * checks the site record from OnlineSitesAndUsersHelper, and that a lookup under a second
 * environment name returns the same object. It then rebinds to the default site, checks three
 * calls that throw NotImplementedException, and releases the site, after which the default site
 * users read as null.
 */
package com.elverel.vizportal.test.serverStateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elverel.test.online.model.TestSite;
import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.vizportal.test.helpers.OnlineSitesAndUsersHelper;
import com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole;

import java.io.IOException;

import org.apache.commons.lang.NotImplementedException;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/**
 * Jobs 1 and 8: the hosted-service provider binds to a site the site-provisioning service makes
 * (OnlineSitesAndUsersHelper), then to its default site, whose users it checks.
 */
public class OnlineServerSkuProviderTest {

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
        // Must run before ServerSkuManager hands out a provider, since the provider type follows
        // this sku.
        ServerTestConfig.getInstance().setEnvSku("ONLINE");
        // The override value matches the environment name passed to validateExpectedSitesAndUsers
        // below.
        System.setProperty("java.test.config.override", "qa-standin");
    }

    @Test
    public void bindProvisionedSiteAndRelease() {
        IServerSkuProvider server = ServerSkuManager.getSingletonInstance().getServer();
        assertTrue(server instanceof OnlineServerSkuProvider);

        assertEquals(200, server.bindToTestSite(OnlineAutomationSiteName.MOBILE_TEST).responseCode);
        // The bound site name has no hyphens, while the provisioned site's name checked below has
        // them.
        assertEquals("tabidPODINFOmobiletest", server.getDefaultSiteName());
        assertEquals("siteadmin@example.com", server.getDefaultUser().getName());
        assertEquals(ServerTestConfig.getInstance().getUsers().size(), server.getDefaultSiteUsers().size());
        TestSite site = OnlineSitesAndUsersHelper.validateExpectedSitesAndUsers("qa-standin", OnlineAutomationSiteName.MOBILE_TEST);
        assertEquals("tabid-PODINFO-mobiletest", site.getName());
        // assertSame requires the lookup under another environment name to return the very same
        // TestSite instance, not just an equal one.
        assertSame(site, OnlineSitesAndUsersHelper.validateExpectedSitesAndUsers("dev-standin", OnlineAutomationSiteName.MOBILE_TEST));

        // Binding with no argument goes to the default site and must also return 200.
        assertEquals(200, server.bindToTestSite().responseCode);
        assertNotImplemented(() -> server.getDefaultSiteId());
        assertNotImplemented(() -> server.bindToTestSite(1000L));
        assertNotImplemented(() -> server.addUserToSiteWithSiteRole("x", UserPool.USER1, SiteRole.Viewer));
        server.releaseTestSite();
        // After release the site users read as null, not as an empty list.
        assertEquals(null, server.getDefaultSiteUsers());
    }

    /**
     * Passes only on NotImplementedException. Any other exception propagates and fails the test,
     * and a normal return raises an AssertionError.
     */
    private static void assertNotImplemented(Runnable call) {
        try {
            call.run();
        } catch (NotImplementedException expected) {
            return;
        }
        throw new AssertionError("expected NotImplementedException");
    }
}

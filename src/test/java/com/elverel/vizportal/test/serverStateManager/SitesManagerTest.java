/*
 * The first test, run as the default admin, creates a generated site and a named one with a
 * storage quota, and checks that the site count rises by one per site. It reads the settings back
 * and changes version history, guest access, data alerts, subscriptions, personal space, start
 * page and storage quota. It suspends the site, deletes both sites, and checks that the count is
 * back where it started. Site-scoped setters take the authenticity token from a login on that
 * site. The second test creates a site through the REST API and reads it back through the JSON
 * API.
 */
package com.elverel.vizportal.test.serverStateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elverel.test.server.serverRestApi.ServerRestApiSite;
import com.elverel.vizportal.test.webClientApi.viewmodels.SitePersonalSpaceSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteSettings;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteViewModel;

import java.io.IOException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Sites created, read, configured and deleted through the JSON API, and through the REST API. */
public class SitesManagerTest {

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
    }

    @Test
    public void createConfigureAndDelete() {
        ManagerBase.loginViaApi();
        // Baseline count. Each site created below raises it by one, and the deletes at the end
        // must bring it back.
        int before = SitesManager.getSiteCount();
        SiteViewModel generated = SitesManager.createSiteWithValidation(UserPool.DEFAULT.getUserConfig());
        assertEquals(before + 1, SitesManager.getSiteCount());
        // Creating a site with a name that already exists returns null.
        assertNull(SitesManager.createSite(generated.settings.name));

        // The timestamp suffix keeps the site name unique from one run to the next.
        String name = "Config" + System.currentTimeMillis();
        SitesManager.createSite(name, new SiteProperties.Builder().withStorageQuotaEnabled(true)
                .withStorageQuotaBytes(5000000L).withDataAlertsEnabled(true)
                .withSitePersonalSpaceSettingsViewModel(new SitePersonalSpaceSettingsViewModel(false, false, null)).build());
        // getSiteID returns an Integer, while getAllSites ids are strings, hence the toString in
        // the comparison.
        Integer id = SitesManager.getSiteID(name);
        SiteSettings settings = SitesManager.getSiteInfo(name);
        assertEquals(5000000L, settings.storageQuotaBytes.longValue());
        // Searching for the full name must find exactly one site.
        assertEquals(1, SitesManager.getSites(name).sites.size());
        assertTrue(SitesManager.getAllSites().stream().anyMatch(s -> s.id.equals(id.toString())));

        SitesManager.enableVersionHistory(id);
        assertTrue(SitesManager.isVersionHistoryEnabled(id));
        SitesManager.disableVersionHistory(id);
        assertFalse(SitesManager.isVersionHistoryEnabled(id));
        SitesManager.setGuestAccess(name, true);
        assertTrue(SitesManager.isGuestAccessEnabled(name));

        // Signing in on the new site as the default user gives the authenticity token that the
        // site-scoped setters and isDataAlertsEnabled take.
        String token = ManagerBase.loginViaApi(name, UserPool.DEFAULT).authenticity_token;
        SitesManager.setDataAlertsSetting(name, false, token);
        assertFalse(SitesManager.isDataAlertsEnabled(name, token));
        SitesManager.setSubscriptionsSetting(name, true, token);
        SitesManager.checkSubscriptionsSetting(name, true);
        SitesManager.enablePersonalSpaceSiteSetting(name, token);
        assertTrue(SitesManager.getPersonalSpaceSiteSetting(name).personalSpaceEnabled);
        SitesManager.setSiteStartPage(id, "/projects");
        assertEquals("/projects", SitesManager.getSiteAdminInfo(name).siteStartPageUri);
        // Keeps the name and turns the storage quota off. getSiteInfo(id) then reads the result
        // back by id rather than by name.
        SitesManager.updateSite(name, name, new SiteProperties.Builder().withStorageQuotaEnabled(false).build(), token);
        assertFalse(SitesManager.getSiteInfo(id).storageQuotaEnabled);

        SitesManager.setSitesAvailability(Arrays.asList(name), "suspended");
        // Availability is set and read as a list of strings, one per site name, in the same order.
        assertEquals(Arrays.asList("suspended"), SitesManager.getSitesAvailability(Arrays.asList(name)));
        assertTrue(SitesManager.getRemainingUserQuota() > 0);

        // Returns true when it deleted a site and false when no site had the name, so the second
        // call returns false.
        assertTrue(SitesManager.deleteSiteByNameIfExists(name));
        assertFalse(SitesManager.deleteSiteByNameIfExists(name));
        // The generated site is removed by its id.
        SitesManager.deleteSite(Arrays.asList(generated.id));
        assertEquals(before, SitesManager.getSiteCount());
    }

    @Test
    public void createThroughRestApi() throws Exception {
        String name = "Rest" + System.currentTimeMillis();
        ServerRestApiSite created = SitesManager.createRestApiSite(name, new SiteProperties.Builder()
                .withStorageQuotaBytes(7000000L).withSiteAdminCanAddUser(false).withSubscriptionEnabled(false).build());
        assertEquals(name, created.getContentUrl());
        assertEquals("ContentOnly", created.getAdminMode());
        // The 7000000 bytes requested come back from the REST API as "7000", a value divided by
        // 1000. The JSON API below reports the full byte count.
        assertEquals("7000", created.getStorageQuota());
        // withSubscriptionEnabled(false) is reported as disableSubscriptions "true".
        assertEquals("true", created.getDisableSubscriptions());
        SiteSettings settings = SitesManager.getSiteInfo(name);
        assertEquals(7000000L, settings.storageQuotaBytes.longValue());
        // Version history is on even though the builder did not set it.
        assertTrue(settings.versionHistoryEnabled);
        assertTrue(SitesManager.deleteSiteByNameIfExists(name));
    }
}

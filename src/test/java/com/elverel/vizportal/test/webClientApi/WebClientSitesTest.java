package com.elverel.vizportal.test.webClientApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.webClientApi.viewmodels.SiteAdminSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteSettings;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SubscriptionSettings;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Job 3: sites against the stand-in server. */
public class WebClientSitesTest {

    private static WebClientApi s_api;

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
        s_api = WebClientApi.getSingletonInstance();
    }

    @Before
    public void signIn() {
        s_api.signIn("admin", "admin", "");
    }

    private static SiteSettings settings(String name, String urlName) {
        SiteSettings settings = new SiteSettings();
        settings.name = name;
        settings.urlName = urlName;
        return settings;
    }

    private static List<String> siteUrlNames() {
        return s_api.getSites().viewModel.sites.stream().map(site -> site.settings.urlName).collect(Collectors.toList());
    }

    @Test
    public void createReadUpdateAndDeleteSites() {
        WebClientResponse<SiteViewModel> created = s_api.createNewSite(settings("Site Job", "sitejob"),
                new SiteAdminSettingsViewModel(), new SubscriptionSettings(true, false, false));
        String id = created.viewModel.id;
        assertEquals("Site Job", created.viewModel.settings.name);
        assertTrue(created.viewModel.subscriptionSettings.subscriptionsEnabled);
        assertTrue(siteUrlNames().contains("sitejob"));
        assertTrue(s_api.getSiteNames(null, 0).json.contains("\"urlName\":\"sitejob\""));

        assertEquals("Site Job 2", s_api.updateSite(id, settings("Site Job 2", "sitejob")).viewModel.settings.name);
        assertEquals("Site Job 2", s_api.getSiteSettingsForServerAdmin(id, 0).viewModel.settings.name);
        assertNull(s_api.updateSiteAvailability(Arrays.asList(id), "suspended").viewModel.errors);
        assertEquals("suspended", s_api.getSiteSettingsForServerAdmin(id, 0).viewModel.availability);

        assertNull(s_api.setSiteStartPage(Integer.valueOf(id), "/projects").viewModel.errors);
        assertEquals(id, s_api.getSiteSettingsForSiteAdmin(id, false, "token").viewModel.id);

        assertEquals(Boolean.FALSE, s_api.getOrCreateSiteSAMLConfiguration().viewModel.enabled);
        assertEquals(Boolean.TRUE, s_api.setSiteSamlEnabled(true).viewModel.enabled);
        s_api.setSiteSamlEnabled(false);

        String other = s_api.createNewSite(settings("Site Job Async", "sitejobasync"), null, null).viewModel.id;
        assertNotNull(s_api.deleteSites(Arrays.asList(other)).viewModel.actionId);
        assertEquals("completed", s_api.deleteSitesSynchronized(Arrays.asList(id)).viewModel.actions.get(0).state);
        assertTrue(!siteUrlNames().contains("sitejob") && !siteUrlNames().contains("sitejobasync"));
    }
}

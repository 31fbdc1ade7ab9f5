/*
 * Covers site administration through the WebClientApi, user, RAS, subscription and data-alert
 * singletons, along with several method classes that take a map of strings and return a map of
 * results. The tests create, update, suspend and delete sites; compare licensing counts with site
 * roles; and set bridge, device and remote-agent settings. They also remove an identity provider,
 * add and remove site memberships, and check that unknown ids are refused. The @Before method
 * signs each test in as admin on the default site. The helpers build inputs and read the raw
 * result maps.
 */
package com.elverel.vizportal.test.webClientApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.apiMethods.desktop.SamlMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteExtractTasksMethod;
import com.elverel.vizportal.test.apiMethods.webClient.EnrollDeviceMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetServerLicensingConsumptionInfoMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetSiteLicensingConsumptionInfoMethod;
import com.elverel.vizportal.test.apiMethods.webClient.HasSiteLicensingConsumptionInfoMethod;
import com.elverel.vizportal.test.apiMethods.webClient.MoveProjectsToProjectMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateServerUsersSiteMembershipMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateSiteMethod;
import com.elverel.vizportal.test.webClientApi.viewmodels.RemoteAgentSiteAdminSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteAdminBridgeSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteAdminRemoteAgentViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteAdminSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteSettings;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SubscriptionSettings;
import com.elverel.vizportal.test.webClientApi.viewmodels.User;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Sites against the stand-in server. */
public class WebClientSitesTest {

    /**
     * Shared WebClientApi singleton. Site switches made through it change the site of every later
     * call until it is switched back.
     */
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

    /**
     * Only name and urlName are set; every other SiteSettings field keeps its default.
     */
    private static SiteSettings settings(String name, String urlName) {
        SiteSettings settings = new SiteSettings();
        settings.name = name;
        settings.urlName = urlName;
        return settings;
    }

    /**
     * Url names of all sites listed by getSites, used to check that a site appears after creation
     * and is gone after deletion.
     */
    private static List<String> siteUrlNames() {
        return s_api.getSites().viewModel.sites.stream().map(site -> site.settings.urlName).collect(Collectors.toList());
    }

    @Test
    public void createReadUpdateAndDeleteSites() {
        // The first flag of SubscriptionSettings is the one asserted as subscriptionsEnabled just
        // below.
        WebClientResponse<SiteViewModel> created = s_api.createNewSite(settings("Site Job", "sitejob"),
                new SiteAdminSettingsViewModel(), new SubscriptionSettings(true, false, false));
        String id = created.viewModel.id;
        assertEquals("Site Job", created.viewModel.settings.name);
        assertTrue(created.viewModel.subscriptionSettings.subscriptionsEnabled);
        assertTrue(siteUrlNames().contains("sitejob"));
        // Checked on the raw JSON, so the url name must appear with exactly this key and spacing.
        assertTrue(s_api.getSiteNames(null, 0).json.contains("\"urlName\":\"sitejob\""));

        // The urlName stays the same while the display name changes.
        assertEquals("Site Job 2", s_api.updateSite(id, settings("Site Job 2", "sitejob")).viewModel.settings.name);
        assertEquals("Site Job 2", s_api.getSiteSettingsForServerAdmin(id, 0).viewModel.settings.name);
        assertNull(s_api.updateSiteAvailability(Arrays.asList(id), "suspended").viewModel.errors);
        assertEquals("suspended", s_api.getSiteSettingsForServerAdmin(id, 0).viewModel.availability);

        // setSiteStartPage takes the id as an Integer, so a non-numeric id would throw
        // NumberFormatException here.
        assertNull(s_api.setSiteStartPage(Integer.valueOf(id), "/projects").viewModel.errors);
        assertEquals(id, s_api.getSiteSettingsForSiteAdmin(id, false, "token").viewModel.id);

        // SAML is expected to start disabled. It is enabled and then disabled again, leaving the
        // site as it was found.
        assertEquals(Boolean.FALSE, s_api.getOrCreateSiteSAMLConfiguration().viewModel.enabled);
        assertEquals(Boolean.TRUE, s_api.setSiteSamlEnabled(true).viewModel.enabled);
        s_api.setSiteSamlEnabled(false);

        // Null admin and subscription settings are accepted by createNewSite.
        String other = s_api.createNewSite(settings("Site Job Async", "sitejobasync"), null, null).viewModel.id;
        // deleteSites is expected to return an action id. deleteSitesSynchronized is expected to
        // return the finished actions themselves, already "completed".
        assertNotNull(s_api.deleteSites(Arrays.asList(other)).viewModel.actionId);
        assertEquals("completed", s_api.deleteSitesSynchronized(Arrays.asList(id)).viewModel.actions.get(0).state);
        assertTrue(!siteUrlNames().contains("sitejob") && !siteUrlNames().contains("sitejobasync"));
    }

    /**
     * Takes alternating keys and values; params("a", "1", "b", "2") gives {a=1, b=2}. An odd count
     * throws ArrayIndexOutOfBoundsException on the last key, a repeated key keeps its later value,
     * and no arguments give an empty map.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * Reads licensedUserCount from a method-class result as a string, for comparison with counts
     * turned into strings. A missing key throws NullPointerException.
     */
    private static String licensedUsers(Map<String, Object> consumption) {
        return consumption.get("licensedUserCount").toString();
    }

    /** The response code of the first step of a SAML sign-in of user1 that goes on to dest. */
    private static Object samlSignIn(String dest) {
        // Runs SamlMethod with user1's credentials and the given destination. Callers compare the
        // result with an int, so it must be an Integer for assertEquals to find them equal.
        return new SamlMethod().run(params(StringConstants.username, "user1", StringConstants.password, "user1", StringConstants.dest, dest))
                .get(StringConstants.responseCode);
    }

    @Test
    public void licensingBridgeDeviceAndIdentityProviderOfSites() {
        // Licensing is counted from the users' site roles.
        WebClientUserApi users = WebClientUserApi.getSingletonInstance();
        List<User> siteUsers = users.getSiteUsers(null, null, null, null).viewModel.users;
        // The first user with the Viewer role on the site. get() throws if there is none.
        String viewer = siteUsers.stream().filter(u -> u.siteRole == User.SiteRole.Viewer).findFirst().get().id.toString();
        // The licensed count is every user whose role is not Unlicensed. If five users include one
        // Unlicensed, it is 4, and making the viewer Unlicensed should drop the reported count to
        // 3.
        long licensed = siteUsers.stream().filter(u -> u.siteRole != User.SiteRole.Unlicensed).count();
        assertEquals(Long.toString(licensed), licensedUsers(new GetSiteLicensingConsumptionInfoMethod().run(params())));
        users.updateUsersSiteRole(Arrays.asList(viewer), User.SiteRole.Unlicensed);
        assertEquals(Long.toString(licensed - 1), licensedUsers(new GetSiteLicensingConsumptionInfoMethod().run(params())));
        // The viewer's role is restored so that later tests still find a Viewer on the site.
        users.updateUsersSiteRole(Arrays.asList(viewer), User.SiteRole.Viewer);
        // The server-wide count is expected to match numLicensedUsers from the licensing info.
        assertEquals(s_api.getLicensingInfo().viewModel.seatLicensingInfo.numLicensedUsers.toString(),
                licensedUsers(new GetServerLicensingConsumptionInfoMethod().run(params())));
        assertEquals("true", new HasSiteLicensingConsumptionInfoMethod().run(params()).get("hasSiteLicensingConsumptionInfo").toString());

        // A new site's bridge and device settings come from what is stored for it.
        String id = s_api.createNewSite(settings("Identity Job", "identityjob"), null, null).viewModel.id;
        WebClientRasApi ras = WebClientRasApi.getSingletonInstance();
        // Remote querying is enabled for the new site and read back. An unknown site id returns
        // JSON that contains errors.
        ras.updateSiteBridgeSettingsForSiteAdmin(id, new SiteAdminBridgeSettingsViewModel(true, null), "token");
        assertTrue(ras.getSiteBridgeSettingsForSiteAdmin(id, "token").viewModel.siteAdminBridgeSettings.remoteQueryingEnabled);
        assertTrue(ras.getSiteBridgeSettingsForSiteAdmin("999999", "token").json.contains("errors"));
        // UpdateSiteMethod takes the settings as a JSON string. Here it turns sheetImageEnabled
        // off for the new site.
        new UpdateSiteMethod().run(params(StringConstants.id, id, StringConstants.settings,
                "{\"name\":\"Identity Job\",\"urlName\":\"identityjob\",\"sheetImageEnabled\":false}"));
        // The session is switched onto the new site, so EnrollDeviceMethod reports that site's
        // stored values.
        s_api.switchSite("identityjob");
        Map<String, Object> device = new EnrollDeviceMethod().run(params());
        assertEquals("false", device.get(StringConstants.sheetImageEnabled));
        assertEquals("60", device.get(StringConstants.sheetImageMaxAgeCeiling));

        // The backfill is queued as an action; the identity provider goes from this site only.
        String backfill = new WebClientContentModelApi().enqueueDatasourceFieldsBackfill().json.replaceAll("(?s).*\"actionId\":\"?(\\d+).*", "$1");
        assertEquals("completed", s_api.getActionInfo(backfill, null, 0).viewModel.actions.get(0).state);
        // The first removal returns an ACS URL. A second removal on the same site reports that it
        // has no identity provider.
        assertNotNull(s_api.removeIdentityProvider().viewModel.acsUrl);
        assertTrue(s_api.removeIdentityProvider().json.contains("has no identity provider"));
        // Back on the default site, a SAML sign-in toward identityjob is expected to get 401,
        // while one toward "/" still gets 200.
        s_api.switchSite("");
        assertEquals(401, samlSignIn("/t/identityjob/"));
        assertEquals(200, samlSignIn("/"));
    }

    @Test
    public void deletesAndMovesChangeWhatTheyNameOrRefuseUnknownIds() {
        // The site and owner ids are taken from the admin's own session.
        String siteId = s_api.getSessionInfo().viewModel.site.id.toString();
        Integer ownerId = Integer.valueOf(s_api.getSessionInfo().viewModel.user.id);
        WebClientRasApi ras = WebClientRasApi.getSingletonInstance();
        // A fixed-size list of two remote agents owned by admin, "device-0" and "device-1", set up
        // by the loop below.
        List<SiteAdminRemoteAgentViewModel> agents = Arrays.asList(new SiteAdminRemoteAgentViewModel(), new SiteAdminRemoteAgentViewModel());
        for (int i = 0; i < 2; i++) {
            agents.get(i).ownerId = ownerId.toString();
            agents.get(i).deviceId = "device-" + i;
        }
        // Replaces the site's bridge settings with just these two agents.
        ras.updateSiteBridgeSettingsForSiteAdmin(siteId, new SiteAdminBridgeSettingsViewModel(false, new RemoteAgentSiteAdminSettingsViewModel(agents, false)), "token");
        // After device-0 is deleted, device-1 is the first agent left. Deleting device-0 a second
        // time must give errors.
        assertNull(s_api.deleteUserRemoteAgents(ownerId, Arrays.asList("device-0"), "token").viewModel.errors);
        assertEquals("device-1", ras.getSiteBridgeSettingsForSiteAdmin(siteId, "token").viewModel.siteAdminBridgeSettings.remoteAgentSettings.agents.get(0).deviceId);
        assertNotNull(s_api.deleteUserRemoteAgents(ownerId, Arrays.asList("device-0"), "token").viewModel.errors);

        // A user goes onto another site with a role, and off it again.
        String other = s_api.createNewSite(settings("Membership Job", "membershipjob"), null, null).viewModel.id;
        WebClientUserApi users = WebClientUserApi.getSingletonInstance();
        // The first Viewer on the current site is the user whose memberships change.
        String user = users.getSiteUsers(null, null, null, null).viewModel.users.stream().filter(u -> u.siteRole == User.SiteRole.Viewer).findFirst().get().id.toString();
        // User ids and site roles are passed as JSON array strings built by concatenation. This
        // adds the user to the other site as Explorer.
        new UpdateServerUsersSiteMembershipMethod().run(params(StringConstants.userIds, "[\"" + user + "\"]",
                StringConstants.addToSiteRoles, "[{\"siteId\":\"" + other + "\",\"siteRole\":\"Explorer\"}]"));
        assertTrue(users.getUsersSiteRoles(Arrays.asList(user)).json.contains("\"siteId\":\"" + other + "\",\"siteRole\":\"Explorer\""));
        new UpdateServerUsersSiteMembershipMethod().run(params(StringConstants.userIds, "[\"" + user + "\"]", StringConstants.removeFromSiteIds, "[\"" + other + "\"]"));
        // After removal, the user's site roles contain no entry for that site at all.
        assertTrue(!users.getUsersSiteRoles(Arrays.asList(user)).json.contains("\"siteId\":\"" + other + "\""));
        // Removing the user from an unknown site id is expected to return errors in the raw JSON.
        assertTrue(new UpdateServerUsersSiteMembershipMethod().run(params(StringConstants.userIds, "[\"" + user + "\"]",
                StringConstants.removeFromSiteIds, "[\"999999\"]")).get(StringConstants.json).toString().contains("errors"));

        // Unknown ids are refused, and a move between kinds the stand-in does not know names the call.
        assertNotNull(WebClientSubscriptionApi.getSingletonInstance().deleteSubscriptions(Arrays.asList("999999")).viewModel.errors);
        assertNotNull(WebClientDataAlertApi.getSingletonInstance().deleteDataAlerts(Arrays.asList("999999")).viewModel.errors);
        assertTrue(new DeleteExtractTasksMethod().run(params(StringConstants.ids, "[\"999999\"]")).get(StringConstants.json).toString().contains("errors"));
        // The move method is run with methodUrl set to moveLensesToProject, and the JSON it gets
        // back is expected to name that call.
        Map<String, Object> move = new MoveProjectsToProjectMethod().run(params("methodUrl", "/vizportal/api/web/v1/moveLensesToProject"));
        assertTrue(move.get(StringConstants.json).toString().contains("No stand-in answer for moveLensesToProject"));
    }
}

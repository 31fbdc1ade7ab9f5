/*
 * Checks user and group operations of WebClientUserApi and WebClientApi against a server started
 * once per class by StandInSupport.start, with an admin session opened before each test. Each test
 * creates users or groups, then reads them back through list, role, settings and group queries,
 * asserting on the typed view model or on the raw json text. CSV imports, password changes, name
 * checks, directory search and initialization go through Method classes whose run takes a map of
 * string parameters and returns a map holding errorCount and position-indexed keys such as
 * "0.displayName". Steps run as another user always sign back in as admin before further calls.
 */
package com.elverel.vizportal.test.webClientApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.apiMethods.webClient.ImportServerUsersFromCsvMethod;
import com.elverel.vizportal.test.apiMethods.webClient.ImportUsersFromCsvMethod;
import com.elverel.vizportal.test.apiMethods.webClient.ChangeUserPasswordMethod;
import com.elverel.vizportal.test.apiMethods.webClient.CheckUserNamesMethod;
import com.elverel.vizportal.test.apiMethods.webClient.InitializeServerWithLocalUserMethod;
import com.elverel.vizportal.test.apiMethods.webClient.SearchActiveDirectoryGroupNameMethod;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.Group;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.User;
import com.elverel.vizportal.test.webClientApi.viewmodels.UserListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.UserSettingsViewModel;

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

/** Users and groups through WebClientUserApi against the stand-in server. */
public class WebClientUserApiTest {

    private static WebClientApi s_api;
    /**
     * Both API singletons live in static fields, so every test shares them and the server state
     * they act on; tests therefore use distinct user and group names.
     */
    private static WebClientUserApi s_users;

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
        s_api = WebClientApi.getSingletonInstance();
        s_users = WebClientUserApi.getSingletonInstance();
    }

    /**
     * Signing in before each test means a test starts as admin, whichever user the previous test
     * left signed in.
     */
    @Before
    public void signIn() {
        s_api.signIn("admin", "admin", "");
    }

    /**
     * Keeps the server's order of users, so assertions can compare ordered lists rather than sets.
     */
    private static List<String> usernames(UserListViewModel list) {
        return list.users.stream().map(user -> user.systemUser.name).collect(Collectors.toList());
    }

    /**
     * One AND clause of the form username IN (...); usernameIn("bob", "ann") gives a single clause
     * whose values are [bob, ann] in that order.
     */
    private static FilterParams usernameIn(String... usernames) {
        return new FilterParams(FilterParams.OperatorAndOr.AND,
                Arrays.asList(new FilterClause("username", FilterClause.Operator.IN, Arrays.asList(usernames))));
    }

    @Test
    public void createUsersAndManageTheirRoles() {
        // The id of the first returned user, as text, is what the id-based calls below (role,
        // admin status, email, delete) take.
        String ann = s_users.createLocalUser("ann", "Ann", "ann-secret", "ann@example.com").viewModel.users.get(0).id.toString();
        String bob = s_users.createLocalServerUser("bob", "Bob", "bob-secret", "bob@example.com").viewModel.users.get(0).id.toString();
        // bob was created on the server only, so he gets his site role here, and the returned
        // Creator role is checked.
        assertEquals(User.SiteRole.Creator, s_users.addUsersToSite(Arrays.asList("bob"), User.SiteRole.Creator).viewModel.users.get(0).siteRole);

        // getServerUsers answers in the order of the "in" clause, as the user creators' polling expects.
        assertEquals(Arrays.asList("bob", "ann"), usernames(s_users.getServerUsers(usernameIn("bob", "ann"), new PagingParams(0, 2), null, 0).viewModel));
        // containsAll rather than equality, because the site list also holds users made by other
        // tests.
        assertTrue(usernames(s_users.getSiteUsers(null, null, null, 0).viewModel).containsAll(Arrays.asList("ann", "bob")));
        assertTrue(s_users.getUserNames(usernameIn("ann"), null, null, 0).json.contains("\"username\":\"ann\""));
        // totalCount counts only the users matching the filter, here ann and bob, giving 2.
        assertEquals(2, s_api.getUsers(usernameIn("ann", "bob"), null, null, 0).viewModel.totalCount.intValue());

        // An empty codes list on the first result is what marks the role change as accepted.
        assertTrue(s_users.updateUsersSiteRole(Arrays.asList(ann), User.SiteRole.Viewer).viewModel.results.get(0).codes.isEmpty());
        s_users.updateUsersAdminStatus(Arrays.asList(bob), true);
        // A site administrator flag on top of bob's Creator role reads back as
        // SiteAdministratorCreator.
        assertEquals(User.SiteRole.SiteAdministratorCreator, s_users.getUsersSiteRoles(Arrays.asList(bob)).viewModel.users.get(0).sites.get(0).siteRole);
        s_users.updateServerUsersAdminStatus(Arrays.asList(ann), true);
        // The server administrator flag outranks ann's Viewer site role and reads back as
        // ServerAdministrator.
        assertEquals(User.SiteRole.ServerAdministrator, s_users.getUsersSiteRoles(Arrays.asList(ann)).viewModel.users.get(0).sites.get(0).siteRole);

        // The password was sent encrypted and is checked at sign-in.
        assertEquals("ann", s_api.signIn("ann", "ann-secret", "").viewModel.user.username);
        // The other user's password is refused with 401.
        assertEquals(401, s_api.signIn("ann", "bob-secret", "").responseCode);
        // The calls below need the admin session again, since the successful sign-in above
        // switched to ann.
        s_api.signIn("admin", "admin", "");

        s_users.updateUserEmail(ann, "ann@example.org");
        s_users.updateUserLanguage(ann, "de");
        s_users.updateUserLocale(ann, "de_DE");
        assertNull(s_users.updateUserLocalTimeZoneData(ann, 60, "Europe/Berlin", true).viewModel.errors);
        // Settings are looked up by username, while the updates above took ann's id.
        UserSettingsViewModel settings = s_users.getUserSettings("ann", null).viewModel;
        assertEquals(Arrays.asList("ann@example.org", "de", "de_DE"), Arrays.asList(settings.email, settings.language, settings.locale));

        assertTrue(s_users.deleteUsers(Arrays.asList(bob)).viewModel.results.get(0).codes.isEmpty());
        // deleteUsers removes bob from the site; he is then removed from the server below along
        // with ann, leaving a count of 0.
        assertFalse(usernames(s_users.getSiteUsers(null, null, null, 0).viewModel).contains("bob"));
        s_users.deleteServerUsers(Arrays.asList(ann, bob));
        assertEquals(0, s_users.getServerUsers(usernameIn("ann", "bob"), null, null, 0).viewModel.totalCount.intValue());
    }

    @Test
    public void groupsAndMembership() {
        String user = s_users.createLocalUser("gail", "Gail", "secret", "gail@example.com").viewModel.users.get(0).id.toString();
        // The new group's id comes back as text in viewModel.id and identifies the group in every
        // later call.
        String group = s_users.createGroup("Group Job", "Explorer", "onLogin").viewModel.id;
        assertEquals("Group Job", s_users.getGroup(group, 0).viewModel.groupName);

        assertNull(s_users.updateUsersGroupMembership(Arrays.asList(user), Arrays.asList(group), null).viewModel.errors);
        // Membership is checked on the raw json, where each entry names its groupId.
        assertTrue(s_users.getUsersGroupMembership(Arrays.asList(user)).json.contains("\"groupId\":\"" + group + "\""));
        // The unfiltered list may hold other groups, so the group is picked by name; get() throws
        // if it is missing.
        Group listed = s_users.getGroups(null, null, null, 0).viewModel.groups.stream()
                .filter(g -> g.groupName.equals("Group Job")).findFirst().get();
        assertEquals(Integer.valueOf(1), listed.numberOfUsers);

        // The WebClientUserApi form takes a second argument, while the WebClientApi form below
        // takes only the role; each update replaces the previous minimum role.
        s_users.updateGroupsMinimumSiteRole(Arrays.asList(group), "Viewer", "onSync");
        assertEquals("Viewer", s_users.getGroup(group, 0).viewModel.minimumSiteRole);
        s_api.updateGroupsMinimumSiteRole(Arrays.asList(group), "Creator");
        assertEquals("Creator", s_users.getGroup(group, 0).viewModel.minimumSiteRole);

        assertNull(s_users.deleteGroups(Arrays.asList(group)).viewModel.errors);
        // Fetching a deleted group answers with an errors entry instead of the group.
        assertTrue(s_users.getGroup(group, 0).json.contains("errors"));
    }

    /** The stand-in acts as the directory: users are imported by name, groups with their members; no sync time before a group sync. */
    @Test
    public void directoryImportsAndGroupSync() {
        // Must run before runActiveDirectorySync below, which is what makes the time non-null.
        assertNull(s_users.getLastActiveDirectoryGroupsSyncTime().viewModel.time);
        // Imported users come back in the order their names were given.
        assertEquals(Arrays.asList("dir1", "dir2"),
                usernames(s_users.importUsersFromActiveDirectory(Arrays.asList("dir1", "dir2"), User.SiteRole.Explorer).viewModel));
        assertEquals("example.local", s_users.importServerUsersFromActiveDirectory(Arrays.asList("dir3")).viewModel.users.get(0).domain);

        UserListViewModel members = s_users.importActiveDirectoryGroup("example.local", "Analysts", "Explorer", "onSync").viewModel;
        assertEquals(Arrays.asList("analyst1", "analyst2"), usernames(members));
        assertTrue(s_users.syncActiveDirectoryGroup("example.local", "Analysts", "Viewer").viewModel.actionId != null);
        // An unknown group name gives an errors entry rather than an action id.
        assertTrue(s_users.syncActiveDirectoryGroup("example.local", "Nobody", "Viewer").json.contains("errors"));
        assertNull(s_users.runActiveDirectorySync().viewModel.errors);
        assertTrue(s_users.getLastActiveDirectoryGroupsSyncTime().viewModel.time != null);
    }

    /** Users from a CSV file: on the site with the roles of their columns, or on the server; a line that cannot be read is reported. */
    @Test
    public void importUsersFromCsv() {
        // Rows are flattened into keys numbered 1 to userCount; Map.of is copied into a HashMap so
        // run gets a mutable map.
        Map<String, Object> site = new ImportUsersFromCsvMethod().run(new HashMap<>(Map.of("userCount", "2", "username1", "cara",
                "password1", "cara-secret", "fullname1", "Cara", "licenseLevel1", "viewer", "administrator1", "none",
                "username2", "dan", "fullname2", "Dan", "administrator2", "site")));
        assertEquals(0, site.get("errorCount"));
        // cara has licenseLevel viewer and administrator none, so she is Viewer; dan has
        // administrator site and no licenseLevel, so he is SiteAdministratorExplorer.
        assertEquals(Arrays.asList("Viewer", "SiteAdministratorExplorer"), s_users.getSiteUsers(usernameIn("cara", "dan"), null, null, 0)
                .viewModel.users.stream().map(user -> user.siteRole.name()).collect(Collectors.toList()));
        // The password and fullname columns are what cara signs in with and shows as her display
        // name.
        assertEquals("Cara", s_api.signIn("cara", "cara-secret", "").viewModel.user.displayName);
        s_api.signIn("admin", "admin", "");

        // fay's licenseLevel "boss" cannot be read, so that row alone fails: errorCount is 1 and
        // only erin is stored.
        Map<String, Object> server = new ImportServerUsersFromCsvMethod().run(new HashMap<>(Map.of("userCount", "2",
                "username1", "erin", "administrator1", "none", "username2", "fay", "licenseLevel2", "boss")));
        assertEquals(1, server.get("errorCount"));
        assertEquals(Arrays.asList("erin"), usernames(s_users.getServerUsers(usernameIn("erin", "fay"), null, null, 0).viewModel));
        // The server-level import leaves erin off the site.
        assertEquals(0, s_users.getSiteUsers(usernameIn("erin"), null, null, 0).viewModel.totalCount.intValue());
    }

    /** A changed password, names checked against the stored users, the directory's groups, and no second first administrator. */
    @Test
    public void passwordNamesDirectoryAndInitialization() {
        s_users.createLocalUser("pat", "Pat", "pat-old", "pat@example.com");
        s_api.signIn("pat", "pat-old", "");
        // Run while signed in as pat; a wrong old password is counted as one error and the change
        // must not happen, since the next call still succeeds with pat-old.
        assertEquals(1, new ChangeUserPasswordMethod().run(new HashMap<>(Map.of("oldPassword", "wrong", "newPassword", "pat-new"))).get("errorCount"));
        assertEquals(0, new ChangeUserPasswordMethod().run(new HashMap<>(Map.of("oldPassword", "pat-old", "newPassword", "pat-new"))).get("errorCount"));
        // After the change only the new password is accepted.
        assertEquals(401, s_api.signIn("pat", "pat-old", "").responseCode);
        assertEquals(200, s_api.signIn("pat", "pat-new", "").responseCode);

        s_api.signIn("admin", "admin", "");
        // The names go in as JSON array text; results come back keyed by position, 0 for pat and 1
        // for nobody.
        Map<String, Object> names = new CheckUserNamesMethod().run(new HashMap<>(Map.of("usernames", "[\"pat\",\"nobody\"]")));
        assertEquals(Arrays.asList("Pat", true, true, false), Arrays.asList(names.get("0.displayName"), names.get("0.existsOnServer"),
                names.get("0.existsOnSite"), names.get("1.existsOnServer")));
        assertEquals("Analysts", new SearchActiveDirectoryGroupNameMethod().run(new HashMap<>(Map.of("name", "analy"))).get("0.name"));
        // The server already has its administrator, so initializing it again yields one error.
        assertEquals(1, new InitializeServerWithLocalUserMethod().run(new HashMap<>(Map.of("username", "first", "password", "first"))).get("errorCount"));
    }
}

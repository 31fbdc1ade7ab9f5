/*
 * Builds users with UserBuilderBase, either from explicit fields with a role on the sales site or
 * from the user pool. UserManager then takes one user through sign-in, publishing, profile
 * updates, group membership, deleting its content, and removal from the site and then from the
 * server. The second test makes a pooled user a server admin and builds it again without that
 * flag. It then checks that UsersSetupHelper maps each of five site roles to a pooled user who
 * holds that role on sales. hasRole matches site roles by the id looked up from the site name.
 */
package com.elverel.vizportal.test.serverStateManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elverel.vizportal.test.helpers.UsersSetupHelper;
import com.elverel.vizportal.test.serverStateManager.ServerStateManager.DataSourceFile;
import com.elverel.vizportal.test.webClientApi.WebClientUserApi;
import com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole;
import com.elverel.vizportal.test.webClientApi.viewmodels.UserSettingsViewModel;

import java.io.IOException;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInSupport;

/** Users built from the pool or explicitly, the per-user actions, and the role-based set. */
public class UsersTest {

    @BeforeClass
    public static void startStandIn() throws IOException {
        StandInSupport.start();
    }

    /**
     * Site roles carry the site id, so the name is turned into its id string before matching both
     * the id and the role.
     */
    private static boolean hasRole(UserManager user, String siteName, SiteRole role) {
        String siteId = String.valueOf(SitesManager.getSiteID(siteName));
        return user.getUserSiteRoles().stream().anyMatch(r -> r.siteId.equals(siteId) && r.siteRole == role);
    }

    @Test
    public void explicitUserThroughItsLife() {
        HashMap<String, SiteRole> roles = new HashMap<>();
        // Maps a site name to the role wanted there, here Creator on sales.
        roles.put("sales", SiteRole.Creator);
        new UserBuilderBase().withUserName("newbie").withPassword("newbie-pw").withEmail("newbie@example.com")
                .withDisplayName("New Bie").asLocalUser(true).withSiteRoleInSite(roles).deleteDuplicateUserIfExists().build();
        UserManager newbie = new UserManager("newbie");
        assertTrue(hasRole(newbie, "sales", SiteRole.Creator));
        // Signed in on sales as newbie, so the data source published next is newbie's, which lets
        // deleteUserContents remove it later.
        assertEquals(200, ManagerBase.loginViaApi("sales", "newbie", "newbie-pw").responseCode);
        new ServerStateManager().publishDatasource(DataSourceFile.MYSQL, "Newbie data");

        assertNull(newbie.updateUserEmail("bie@example.com").viewModel.errors);
        assertNull(newbie.updateUserLocale(LocaleEnum.fromString("de_DE")).viewModel.errors);
        assertNull(newbie.updateUserLanguage("fr").viewModel.errors);
        assertNull(newbie.updateUserLocalTimeZoneData("newbie", "Europe/Paris", 60, true).viewModel.errors);
        // Reads newbie's settings with a null second argument, and checks that the email, locale
        // and language updates above took effect.
        UserSettingsViewModel settings = WebClientUserApi.getSingletonInstance().getUserSettings("newbie", null).viewModel;
        assertEquals("bie@example.com", settings.email);
        assertEquals("de_DE", settings.locale);
        assertEquals("fr", settings.language);

        String groupId = new ServerStateManager().createLocalGroup("Newcomers");
        // Signs in again as the default user on the default site before the group changes and
        // deletions.
        ManagerBase.loginViaApi("", UserPool.DEFAULT);
        // The group id comes back as a string, and groupIds holds Integers, hence the conversions.
        newbie.addUserToGroup("", Integer.valueOf(groupId));
        assertTrue(newbie.getUser("").groupIds.contains(Integer.valueOf(groupId)));
        newbie.removeUserFromGroup("", Integer.valueOf(groupId));
        assertFalse(newbie.getUser("").groupIds.contains(Integer.valueOf(groupId)));

        newbie.deleteUserContents();
        assertNull(new ServerStateManager().getDatasourcesByName("Newbie data"));
        // The user is removed in two steps: from the sales site first, then from the server. Each
        // step returns non-null, after which the user reads as null at that level.
        assertNotNull(newbie.deleteUserWithWait("sales"));
        assertNull(newbie.getUser("sales"));
        assertNotNull(newbie.deleteServerUserWithWait());
        assertNull(newbie.getServerUser());
    }

    @Test
    public void pooledUsersAndRoleSet() {
        // asServerAdmin makes USER4 a server admin, which the next two lines confirm by signing in
        // as USER4.
        new UserBuilderBase().fromUserPool(UserPool.USER4).asServerAdmin().build();
        ManagerBase.loginViaApi("", UserPool.USER4);
        assertTrue(UserManager.isCurrentSessionUserServerAdmin());
        // Building USER4 again without asServerAdmin must succeed, and the server user keeps the
        // pooled name.
        new UserBuilderBase().fromUserPool(UserPool.USER4).build();
        assertEquals(UserPool.USER4.getUserConfig().getName(), new UserManager(UserPool.USER4).getServerUser().systemUser.name);

        UsersSetupHelper helper = new UsersSetupHelper();
        // Sets up the role-based pooled users on sales. For each role, getUserPool and getUser
        // must agree on the same user name.
        helper.initializeServerUsers("sales");
        for (SiteRole role : new SiteRole[] {SiteRole.SiteAdministratorExplorer, SiteRole.Explorer,
                SiteRole.ExplorerCanPublish, SiteRole.Viewer, SiteRole.Creator}) {
            UserPool pool = helper.getUserPool(role);
            assertEquals(pool.getUserConfig().getName(), helper.getUser(role).getName());
            // role + "" serves as the failure message, so a failure names the role.
            assertTrue(role + "", hasRole(pool.getUserManager(), "sales", role));
        }
    }
}

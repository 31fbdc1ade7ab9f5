/*
 * Test builder that creates a user on the server and optionally on sites, through the web client
 * and desktop APIs. Fluent setters only record choices in fields. build() then runs the steps in a
 * fixed order: optional delete, per-site creation from the role map, creation from the site list
 * or at server level, lookup of the server user, and setting its admin flag. The server's domain
 * family decides whether users are imported from Active Directory, imported as external users, or
 * created locally. That domain family is fetched once and cached statically.
 */
package com.elverel.vizportal.test.serverStateManager;

import com.elverel.test.server.configuration.User;
import com.elverel.vizportal.test.desktopapi.publicApi.DeleteUserResponse;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.viewmodels.ServerSettingsUnauthenticatedViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole;
import com.elverel.vizportal.test.webClientApi.viewmodels.UserListViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public class UserBuilderBase extends ManagerBase {

    /**
     * Holds the name, display name, email and password used by every create call; the fluent
     * setters change this object in place.
     */
    protected User m_userConfig;
    /**
     * Role used for the sites in m_siteNamesToJoin and for server-level local creation; it
     * defaults to Explorer.
     */
    protected SiteRole m_siteRole;
    private final List<String> m_siteNamesToJoin = new ArrayList<String>();
    private boolean m_isLocalUser;
    private boolean m_isServerAdmin;
    private boolean m_deleteUserIfExists;
    /**
     * Stays null until the end of build(), so on a builder's first build() with no site list, the
     * server-level create branch always runs.
     */
    private com.elverel.vizportal.test.webClientApi.viewmodels.User m_serverUser;
    /**
     * Static, so the first lookup is shared by every builder for the rest of the process.
     */
    private static String s_serverDomainFamily = null;
    private HashMap<String, com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole> m_siteNamesToRole;
    /**
     * Chooses the LOCAL_ADMIN pool account instead of DEFAULT for API logins, and is passed
     * through to the user lookups.
     */
    private boolean m_isAdminLocal;

    public UserBuilderBase()
    {
        m_userConfig = new User();
        m_siteNamesToRole = new HashMap<String, com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole>();
        m_siteRole = SiteRole.Explorer;
        m_isLocalUser = false ;
        m_deleteUserIfExists = false ;
        m_isAdminLocal = false;
    }


    /**
     * Adopts the pool's User object itself, so later with* calls change that object.
     */
    public UserBuilderBase fromUserPool(UserPool user) {
        m_userConfig = user.getUserConfig();
        return this;
    }


    public UserBuilderBase fromUser(User user) {
        m_userConfig = user;
        return this;
    }

    public UserBuilderBase withUserName(String userName) {
        m_userConfig.setName(userName);
        return this;
    }

    public UserBuilderBase withDisplayName(String friendlyName) {
        m_userConfig.setFriendlyName(friendlyName);
        return this;
    }

    public UserBuilderBase withPassword(String password) {
        m_userConfig.setPassword(password);
        return this;
    }

    public UserBuilderBase withEmail(String email) {
        m_userConfig.setEmail(email);
        return this;
    }

    /* Set the user type
     *
     * @param isLocalUser true for a local user
     */
    public UserBuilderBase asLocalUser(boolean isLocalUser) {
        m_isLocalUser = isLocalUser;
        return this;
    }
    /**
     * Only affects which account is used to log in and how users are looked up; it does not mark
     * the built user as an admin.
     */
    public UserBuilderBase isAdminLocal(boolean isAdminLocal) {
        m_isAdminLocal = isAdminLocal;
        return this;
    }
    /**
     * Give the user the specified SiteRole when we add them to any sites.  Note that
     * if ServerAdministrator or Guest is passed as a SiteRole, we will use Explorer instead.
     *
     */
    public UserBuilderBase withSiteRole(com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole siteRole) {
        // Example: passing Guest stores Explorer. This only changes m_siteRole; roles given
        // through withSiteRoleInSite are used unchanged.
        switch (siteRole){
           case ServerAdministrator:
           case Guest:
            m_siteRole = SiteRole.Explorer;
            s_logger.debug(String.format("Site Role set to Interactor, since %s isn't supported", siteRole));
            break;
           default: m_siteRole = siteRole;
        }
        return this;
    }


    /** Add the current user and password to the specified sites.
     * This removes all of the previous site entries.
     */
    public UserBuilderBase inSites(String... siteNames) {
        return inSites(Arrays.asList(siteNames));
    }

    /** Add the current user and password to the specified sites. */
    public UserBuilderBase inSites(List<String> siteNames) {
        // Replaces any earlier list. Duplicate names are kept, so a site named twice is processed
        // twice.
        m_siteNamesToJoin.clear();
        for (String siteName : siteNames) {
            m_siteNamesToJoin.add(siteName);
        }
        return this;
    }

    public UserBuilderBase asServerAdmin() {
        return asServerAdmin(true);
    }

    public UserBuilderBase asServerAdmin(boolean isServerAdmin) {
        m_isServerAdmin = isServerAdmin;
        return this;
    }

    public UserBuilderBase deleteDuplicateUserIfExists() {
        m_deleteUserIfExists = true;
        return this;
    }


    /**
     * Set the site and role mapping
     *@param siteNamesToRole site name and role map
     *
     */
    public UserBuilderBase withSiteRoleInSite(HashMap<String, com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole> siteNamesToRole)
    {
      // The caller's map is kept by reference, so changing it before build() changes which sites
      // are processed.
      m_siteNamesToRole = siteNamesToRole;
      return this;
    }

    public UserBuilderBase build() {

        // Deletion runs first so the create calls below start from a server without this user
        // name.
        if (m_deleteUserIfExists) {
            deleteServerUser();
        }

        // The role map and the site list are independent; when both are set, both run, with the
        // role map first.
        if (!m_siteNamesToRole.isEmpty())
        {
          addToSitesWithRole();
        }

        // If only the role map was set, this list is empty, so the server-level creation below
        // also runs.
        if (!m_siteNamesToJoin.isEmpty()) {
            addToSites();
        } else {
            loginViaApi();
            if (m_serverUser == null) {
                s_logger.debug(String.format("creating user %s on server", m_userConfig.getName()));
                if (!m_isLocalUser) {
                    WebClientResponse<UserListViewModel> r = createOrUpdateUser(m_userConfig.getName());
                    // Any non-200 code fails the test here instead of continuing with a missing
                    // user.
                    Assert.assertEquals("User is not created!", 200, r.responseCode);
                }
                else {
                    WebClientResponse<UserListViewModel> r = createLocalUser(m_userConfig.getName(),m_userConfig.getFriendlyName(),m_userConfig.getEmail(),m_userConfig.getPassword(), m_siteRole);
                    Assert.assertEquals("User is not created!", 200, r.responseCode);       
                }
            }
        }

        // Both paths end here: the server-level record is waited for and then its admin flag is
        // set explicitly. With asServerAdmin(false) or no call at all, false is sent, so the flag
        // is also cleared.
        UserManager userManager = new UserManager(m_userConfig.getName());
        m_serverUser = userManager.getServerUserWithWait(m_isAdminLocal);

        List<String> userIds = new ArrayList<String>();
        userIds.add(m_serverUser.id.toString());

        s_webClientUserApi.updateServerUsersAdminStatus(userIds, m_isServerAdmin);

        s_logger.debug("User created with serverUserId " + m_serverUser.id);
        return this;
    }

    /**
     * A failed delete is only logged and never throws, so build() carries on to the create steps.
     */
    public void deleteServerUser() {
        if (m_userConfig.getName() != null) {
            s_logger.debug(String.format("Deleting %s from server", m_userConfig.getName()));
            loginViaApi("");
            DeleteUserResponse userResponse = s_desktopApi.deleteUser(null, null, null, m_userConfig.getName());
            if (userResponse.responseCode != 200) {
                s_logger.debug(String.format("  Delete failed, response had code %d", userResponse.responseCode));
            }
        }
        else {
            // Reached only when the name is null, so the message always shows null.
            s_logger.debug(String.format("Can't delete %s from server: no userName set for this user builder object.", m_userConfig.getName()));
        }
    }

    public User getUserConfig() {
        return m_userConfig;
    }

    private void addToSitesWithRole()
    {

        // Each entry logs in to its own site before creating, because the create and import calls
        // work on the site of the current login.
        for (Map.Entry<String, SiteRole> entry : m_siteNamesToRole.entrySet())
        {
             String siteName = entry.getKey();
             SiteRole siteRole = entry.getValue();
             loginViaApi(siteName);
             s_logger.debug(String.format("creating user %s in site %s", m_userConfig.getName(), siteName));

             if(!m_isLocalUser) {
                WebClientResponse<UserListViewModel> r = createOrUpdateSiteUser(m_userConfig.getName(), siteRole, siteName);
                Assert.assertEquals("User is not created!", 200, r.responseCode);
             }
             else {
               // A null email becomes an empty string before the local create; the server-level
               // local path passes the config's email as it is.
               String email = m_userConfig.getEmail() == null ? "" : m_userConfig.getEmail();
               WebClientResponse<UserListViewModel> r = createLocalUser(m_userConfig.getName(),m_userConfig.getFriendlyName(),email,m_userConfig.getPassword(), siteName, siteRole);
                Assert.assertEquals("User is not created!", 200, r.responseCode);
            }

            // Waiting for the site user confirms that the creation is visible before the next site
            // is processed.
            int siteUserId = new UserManager(m_userConfig.getName()).getUserWithWait(siteName, false, m_isAdminLocal).id;
            s_logger.debug(String.format("User added to site %s with siteUserId %d", siteName, siteUserId));
        }
    }
    private void addToSites() {
        for (String siteName : m_siteNamesToJoin) {
            loginViaApi(siteName);
            s_logger.debug(String.format("creating user %s in site %s", m_userConfig.getName(), siteName));

            if(!m_isLocalUser) {
                WebClientResponse<UserListViewModel> r = createOrUpdateSiteUser(m_userConfig.getName(), m_siteRole, siteName);
                Assert.assertEquals("User is not created!", 200, r.responseCode);
            }
            else {
                String email = m_userConfig.getEmail() == null ? "" : m_userConfig.getEmail();
                WebClientResponse<UserListViewModel> r = createLocalUser(m_userConfig.getName(),m_userConfig.getFriendlyName(),email,m_userConfig.getPassword(), siteName, m_siteRole);
                Assert.assertEquals("User is not created!", 200, r.responseCode);
            }

            int siteUserId = new UserManager(m_userConfig.getName()).getUserWithWait(siteName, false, m_isAdminLocal).id;
            s_logger.debug(String.format("User added to site %s with siteUserId %d", siteName, siteUserId));

        }
    }

    /**
     * Creates the server-level user when no sites were requested; the result's responseCode is
     * checked by build().
     */
    private WebClientResponse<UserListViewModel> createOrUpdateUser(String userName) {
        List<String> users = new ArrayList<String>();
        users.add(userName);
        WebClientResponse<UserListViewModel> response;
        String domainFamily = getServerDomainFamily();

        // The comparisons are written constant-first, so a null domain family matches neither
        // branch and falls through to local creation.
        if (DomainFamily.ACTIVE_DIRECTORY.getValue().equals(domainFamily)) {
            response = s_webClientUserApi.importServerUsersFromActiveDirectory(users);
        }

        else if (DomainFamily.EXTERNAL.getValue().equals(domainFamily)) {
            response = s_webClientUserApi.importExternalUsers(users,SiteRole.Unlicensed);
        }

        else {
            // The builder's display name, email and password are used; the server-level user
            // starts as Unlicensed.
            response = createLocalUser(userName, "",SiteRole.Unlicensed);
        }

        return response;
    }


    private WebClientResponse<UserListViewModel> createLocalUser(String username, String displayName, String email, String password, SiteRole siteRole) {
        return createLocalUser(username,displayName,email,password,"",siteRole);
    }

    /**
     * Creates the local user, or on the listed error code reuses the existing one, then applies
     * siteRole to the resulting id. An empty siteName is passed by the server-level paths.
     */
    private WebClientResponse<UserListViewModel> createLocalUser(String username, String displayName, String email, String password, String siteName, SiteRole siteRole) {
        WebClientResponse<UserListViewModel> response = s_webClientUserApi.createLocalUser(username, displayName, password, email);
        List<String> userIds = new ArrayList<String>();

        // on error code 10021 the existing user is looked up instead; any other error fails
        if (null != response.viewModel.errors) {
            // Only the first error in the list is examined.
            if (!response.viewModel.errors.get(0).code.contentEquals("10021")){
                s_logger.error(String.format("couldn't create user. Code: %s Message: %s",response.viewModel.errors.get(0).code, response.viewModel.errors.get(0).message));
                // Any other error aborts with an exception instead of returning the response for
                // an assert.
                throw new UnsupportedOperationException();
            }
            UserManager userManager = new UserManager(username);
            loginViaApi(siteName);
            com.elverel.vizportal.test.webClientApi.viewmodels.User user = userManager.getUser(m_isAdminLocal, siteName);
            // If the existing user is not found on the site, it is added there with siteRole. The
            // id is taken from the first user in that response.
            if (user == null) {
                userIds.add(userManager.addUserToSite(username, siteRole).viewModel.users.get(0).id.toString());
            }
            else {
                userIds.add(user.id.toString());
            }
        }
        else
        {
            userIds.add(response.viewModel.users.get(0).id.toString());
        }

        // The role is applied even when the user was just created or found, so a reused user ends
        // up with the requested role.
        s_webClientUserApi.updateUsersSiteRole(userIds, siteRole);
        // The server-level admin promotion happens here right after local creation, and build()
        // later sets the same flag again.
        if (m_isServerAdmin)
        {
            List<String> serverUserIds = new ArrayList<String>();

            UserManager userManager = new UserManager(username);
            serverUserIds.add(userManager.getServerUserWithWait().id.toString());
            s_webClientUserApi.updateServerUsersAdminStatus(serverUserIds, true);
        }

        return response;
    }

    /**
     * Imports the user into the current site when the server uses Active Directory or external
     * users, or creates it locally in every other case.
     */
    private WebClientResponse<UserListViewModel> createOrUpdateSiteUser(String userName, SiteRole siteRole, String siteName) {
        WebClientResponse<UserListViewModel> createUserResponse = null;
        List<String> users = new ArrayList<String>();
        List<String> userIds = new ArrayList<String>();
        users.add(userName);

        String domainFamily = getServerDomainFamily();

        if (DomainFamily.ACTIVE_DIRECTORY.getValue().equals(domainFamily)) {
            createUserResponse = s_webClientUserApi.importUsersFromActiveDirectory(users, siteRole);
        }
        else if (DomainFamily.EXTERNAL.getValue().equals(domainFamily)) {
            createUserResponse = s_webClientUserApi.importExternalUsers(users, siteRole);
        }

        else {
            // The local path returns straight away, since createLocalUser already applies the site
            // role.
            return createLocalUser(userName, siteName, siteRole) ;
        }

        // If the import returned no users, no role update is made and the response is returned as
        // it is for the caller's code check.
        if (createUserResponse.viewModel.users.size() > 0) {
            userIds.add(createUserResponse.viewModel.users.get(0).id.toString());
            s_webClientUserApi.updateUsersSiteRole(userIds, siteRole);
       }

        return createUserResponse;
    }


    /**
     * The username argument is ignored; every detail comes from m_userConfig.
     */
    private WebClientResponse<UserListViewModel> createLocalUser(String username, String siteName, SiteRole siteRole) {
        // username is this builder's user, so its own config holds the details.
        User user = m_userConfig;
        return createLocalUser(user.getName(), user.getFriendlyName(), user.getEmail(), user.getPassword(), siteName, siteRole);
    }
    private String getServerDomainFamily() {
        // Only a null cache triggers the unauthenticated settings call, so a null domainFamily
        // from the server is fetched again on the next call.
        if (null == s_serverDomainFamily) {
            s_serverDomainFamily = s_webClientApi.getServerSettingsUnauthenticated().viewModel.domainFamily;
        }

        return s_serverDomainFamily;
    }

    /**
     * Picks the pool account from m_isAdminLocal, so every login in this builder uses the same
     * account.
     */
    private void loginViaApi(String siteName ) {
        if (m_isAdminLocal)
            loginViaApi(siteName, UserPool.LOCAL_ADMIN);
        else
            loginViaApi(siteName, UserPool.DEFAULT);
    }


    /**
     * Maps domain family names to the strings compared with the server setting; only
     * ACTIVE_DIRECTORY and EXTERNAL are compared, and any other value takes the local path.
     */
    enum DomainFamily {
        ACTIVE_DIRECTORY("activedirectory"),
        LOCAL("local"),
        EXTERNAL("external");

        private String m_value;

        DomainFamily(String value) {
            m_value = value;
        }

        public String getValue() {
            return m_value;
        }
    }
}

/*
 * Supplies one test account per site role from a fixed set of user pools, so tests reuse the same
 * accounts. initializeServerUsers reads each pool's user configuration into the shared static
 * fields and registers every user except the system administrator on the given site with its role.
 * getUser and getUserPool map a role to its pool, and getUser asks the pool for the configuration
 * again rather than reading the static fields. The static fields are shared by all instances and
 * subclasses.
 */
package com.elverel.vizportal.test.helpers;

import com.elverel.test.server.configuration.User;
import com.elverel.vizportal.test.serverStateManager.UserBuilderBase;
import com.elverel.vizportal.test.serverStateManager.UserPool;

/**
 * Holds utility functions for getting user configurations for each role in the system to enable
 * testing and reuse of the same test accounts.
 *
 */
public class UsersSetupHelper {
    // user configuration objects and their pools for each license level
    protected static User s_userSystemAdmin = null;
    /**
     * Each role has its own pool, and both getUser and getUserPool read these pool fields, so
     * reassigning a pool here changes what both lookups return.
     */
    protected static UserPool s_userSystemAdminPool = UserPool.DEFAULT;

    protected static User s_userSiteAdmin = null;
    protected static UserPool s_userSiteAdminPool = UserPool.USER2;

    protected static User s_userInteractor = null;
    protected static UserPool s_userInteractorPool = UserPool.USER3;

    protected static User s_userPublisher = null;
    protected static UserPool s_userPublisherPool = UserPool.USER4;

    protected static User s_userBasic = null;
    protected static UserPool s_userBasicPool = UserPool.USER5;

    protected static User s_userGuest = null;
    protected static UserPool s_userGuestPool = UserPool.USER6;

    protected static User s_userCreator = null;
    protected static UserPool s_userCreatorPool = UserPool.USER7;

    /**
     * The system administrator is only loaded, never added to the site; the other six roles are
     * loaded and then registered on siteName. Calling this again reassigns the static fields and
     * registers the users on the site again.
     */
    public void initializeServerUsers(final String siteName) {
        s_userSystemAdmin = s_userSystemAdminPool.getUserConfig();
        s_userSiteAdmin = s_userSiteAdminPool.getUserConfig();
        // The role given here must match the case that maps SiteAdministratorExplorer back to this
        // pool in getUser and getUserPool.
        addUserToTestSite(s_userSiteAdminPool,
                com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole.SiteAdministratorExplorer,
                siteName);
        s_userInteractor = s_userInteractorPool.getUserConfig();
        // The interactor pool is given Explorer, the publisher pool ExplorerCanPublish, the basic
        // pool Viewer, the guest pool Guest and the creator pool Creator, which are the same pairs
        // the lookup switches use.
        addUserToTestSite(s_userInteractorPool,
                com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole.Explorer,
                siteName);
        s_userPublisher = s_userPublisherPool.getUserConfig();
        addUserToTestSite(s_userPublisherPool,
                com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole.ExplorerCanPublish,
                siteName);
        s_userBasic = s_userBasicPool.getUserConfig();
        addUserToTestSite(s_userBasicPool,
                com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole.Viewer,
                siteName);
        s_userGuest = s_userGuestPool.getUserConfig();
        addUserToTestSite(s_userGuestPool,
                com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole.Guest,
                siteName);
        s_userCreator = s_userCreatorPool.getUserConfig();
        addUserToTestSite(s_userCreatorPool,
                com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole.Creator,
                siteName);
    }

    /**
     * Returns the pool's configuration directly, so it works even if initializeServerUsers was
     * never called. A role without a case throws UnsupportedOperationException, and a null role
     * makes the switch throw NullPointerException.
     */
    public User getUser(final com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole expectedRole) {
        switch (expectedRole) {
            case ServerAdministrator:
                return s_userSystemAdminPool.getUserConfig();

            case SiteAdministratorExplorer:
                return s_userSiteAdminPool.getUserConfig();

            case ExplorerCanPublish:
                return s_userPublisherPool.getUserConfig();

            case Explorer:
                return s_userInteractorPool.getUserConfig();

            case Viewer:
                return s_userBasicPool.getUserConfig();

            case Guest:
                return s_userGuestPool.getUserConfig();

            case Creator:
                return s_userCreatorPool.getUserConfig();

            default:
                throw new UnsupportedOperationException("Requested a user of unsupported license type" + expectedRole);
        }
    }

    /**
     * Uses the same role-to-pool pairs as getUser, so a new role needs a case in both switches.
     */
    public UserPool getUserPool(final com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole expectedRole) {
        switch (expectedRole) {
            case ServerAdministrator:
                return s_userSystemAdminPool;

            case SiteAdministratorExplorer:
                return s_userSiteAdminPool;

            case ExplorerCanPublish:
                return s_userPublisherPool;

            case Explorer:
                return s_userInteractorPool;

            case Viewer:
                return s_userBasicPool;

            case Guest:
                return s_userGuestPool;

            case Creator:
                return s_userCreatorPool;

            default:
                throw new UnsupportedOperationException("Requested a user pool of unsupported license type"
                        + expectedRole);
        }
    }

    private void addUserToTestSite(final UserPool userPool,
                                  final com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole siteRole,
                                  final String siteName) {
        // Builds a user from the pool with one site role and membership in siteName; the value
        // returned by build is not kept.
        new UserBuilderBase()
                .fromUserPool(userPool)
                .withSiteRole(siteRole)
                .inSites(siteName)
                .build();
    }
}

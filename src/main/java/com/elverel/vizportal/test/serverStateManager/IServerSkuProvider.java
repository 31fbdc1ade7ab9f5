package com.elverel.vizportal.test.serverStateManager;

import com.elverel.test.server.configuration.User;
import com.elverel.vizportal.test.desktopapi.publicApi.UserLoginResponse;

import java.util.List;

/**
 * Interface for objects which deal with automation servers of various Skus
 *
 */
public interface IServerSkuProvider {
    // TEST SITES
    public UserLoginResponse bindToTestSite();

    /**
     * Binds to the test site named by the given value.
     */
    public UserLoginResponse bindToTestSite(OnlineAutomationSiteName onlineAutomationSiteName);

    /**
     * Binds by numeric site id instead of by name.
     */
    public UserLoginResponse bindToTestSite(long vizPortalId);

    /**
     * Counterpart to the bindToTestSite overloads.
     */
    public void releaseTestSite();

    // USERS and USER POOLS
    /**
     * @return The default site user, use for loading authoring workbooks, etc.
     */
    public User getDefaultUser();

    /**
     * All users of the default site, as a list.
     */
    public List<User> getDefaultSiteUsers();

    /**
     * @param username
     * @param userPool
     * @param siteRole
     */
    public void addUserToSiteWithSiteRole(String username, UserPool userPool,
            com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole siteRole);

    /**
     * @return Our default site
     */
    public String getDefaultSiteName();

    /**
     * @return Id of your default site
     */
    public Integer getDefaultSiteId();
}

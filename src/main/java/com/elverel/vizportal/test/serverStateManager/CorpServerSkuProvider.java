package com.elverel.vizportal.test.serverStateManager;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.User;
import com.elverel.test.server.configuration.UserRole;
import com.elverel.vizportal.test.desktopapi.publicApi.UserLoginResponse;
import com.elverel.vizportal.test.webClientApi.ApiFilterParamBuilder;
import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.Assert;

/**
 * Used to configure the test environment based on the server_sku
 */
public class CorpServerSkuProvider implements IServerSkuProvider {
	//region fields
	private String m_siteName = null;
	/**
	 * 0 is the no-site marker that releaseTestSite and defaultSiteExists reset to.
	 */
	private Integer m_siteID = 0;
	/**
	 * The quota in bytes is applied only when this provider creates a new site. A value set by
	 * bindToTestSite(long) stays for later binds.
	 */
	private long m_siteStorageQuota = 1200000L;
	private User m_defaultUser = null;
	private List<User> m_siteUsers = null;
	private Logger m_logger =  LogManager.getLogger(CorpServerSkuProvider.class);
	//endregion

	/**
	 * This method should be used by test classes in most cases. The only exception is if the test class has a specific
	 * requirement (ex. a minimum settings version limit) which only matches a certain configuration.
	 *
	 * @return UserLoginResponse A UserLoginResponse containing session, site, and other information
	 */
	@Override
	public UserLoginResponse bindToTestSite() {
		return setDefaults(true);
	}

	/**
	 * This method should be used by test classes in most cases. The only exception is if the test class has a specific
	 * requirement (ex. a minimum settings version limit) which only matches a certain configuration.
	 *
	 * This method is purely a safe-guard against scenarios where a specific site name is requested instead of a SKU agnostic
	 * site name.
	 * @param siteName The site name. The siteName parameter will be ignored.
	 * @return UserLoginResponse A UserLoginResponse containing session, site, and other information
	 */
	@Override
	public UserLoginResponse bindToTestSite(OnlineAutomationSiteName siteName) {
		//ignore the siteName parameter and turn this into a SKU agnostic call.
		m_logger.info(String.format("Ignoring online automation site name '%s', because this is server SKU", siteName));
		return setDefaults(true);
	}

    /**
     * Calling bindToTestSite with a storage quota enabled for the site.
     * @param siteStorageQuotaBytes The site storage quota to enable on the site.
     */
    @Override
    public UserLoginResponse bindToTestSite(long siteStorageQuotaBytes) {
        // If the bound site still exists it is reused, and the new quota is not applied to it.
        m_siteStorageQuota = siteStorageQuotaBytes;
        return setDefaults(true);
    }

	/**
	 * Get default user will return the default CORP user associated with the test.
	 * setDefaults must be called before getDefaultUser is called.
	 * @return User simple POJO containing the login info for a user created for the site
	 */
	@Override
	public User getDefaultUser() {
		Assert.assertNotNull("Must call bindToTestSite before getDefaultUser()", m_defaultUser);
		return m_defaultUser;
	}

	/**
	 * Get all site users. These are all users configuration in the ServerTestConfig.yaml file.
	 * setDefaults must be called before getDefaultUser is called.
	 * @return List List&lt;User&gt; containing a list including the default user of POJO's with logins for the site users created
	 */
	@Override
	public List<User> getDefaultSiteUsers() {
		Assert.assertNotNull("Must call bindToTestSite before getDefaultSiteUsers()", m_siteUsers);
		return m_siteUsers;
	}

	/**
	 * Get site name will return the name of the default site created for the entire test.
	 * setDefaults must be called before getDefaultSiteName is called.
	 * @return String containing the name of the current site
	 */
	@Override
	public String getDefaultSiteName() {
		Assert.assertNotNull("Must call bindToTestSite before getDefaultSiteName()", m_siteName);
		return m_siteName;
	}

	/**
	 * Adds a user to the given site
	 * @param siteName name of the site to add the user to
	 * @param user {@link UserPool} enum defining a user to create
	 * @param siteRole SiteRole enum defining the site role to assign to the user
	 */
	@Override
	public void addUserToSiteWithSiteRole(String siteName, UserPool user,
			com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole siteRole) {
		new UserBuilderBase()
				.fromUserPool(user)
				.inSites(siteName)
				.withSiteRole(siteRole)
				.build();
	}

	/**
	 * Get site id will return the id of the default site created for the entire test.
	 * setDefaults must be called before getDefaultSiteId is called.
	 * @return Integer containing the id of the current site
	 */
	@Override
	public Integer getDefaultSiteId() {
		// m_siteID is never null, so before binding this returns 0 instead of failing.
		Assert.assertNotNull("Must call bindToTestSite before getDefaultSiteId()", m_siteID);
		return m_siteID;
	}

	/**
	 * Fired at teardown, this required method will delete this test classes site.
	 * An attempt will be made to switch to the default (admin) user before deleting the site.
	 */
	@Override
	public void releaseTestSite() {
		if(m_siteName != null) {
			// The finally block always returns to the default session, even if the lookup or the
			// delete throws.
			try {
				if(defaultSiteExists()) {
					//switch to the default admin before deleting the site
					ServerStateManager.loginViaApi(m_siteName, UserPool.DEFAULT.getUserConfig().getName(), UserPool.DEFAULT.getUserConfig().getPassword());
					SitesManager.deleteSite(Arrays.asList(String.valueOf(m_siteID)));
					//reset the IDs to default values
					m_siteID = 0;
					// The fields are cleared only after the delete call returns.
					m_siteName = null;
				}
			} finally {
				//clean up the last session.
				ServerStateManager.loginViaApi();
			}
		}
	}

	/**
	 * @return boolean headhunter method telling whether or not the default user exists
	 */
	private boolean defaultUserExists() {
		return (m_defaultUser != null);
	}

	/**
	 * This will check if the default site exists
	 * @return boolean headhunter method telling whether or not the default site exists
	 */
	private boolean defaultSiteExists() {
		// This makes a server call through getSite, which replaces the current login session.
		if(m_siteName == null) {
			return false;
		}
		SiteViewModel model = getSite(m_siteName);
		if(model != null) {
			// Throws NumberFormatException if the server returns a non-numeric id.
			int siteID = Integer.parseInt(model.id);
			// A site with the same name but a different ID counts as missing, but the fields are
			// not reset in that case.
			return siteID == m_siteID;
		}
		//the default site could not be found, so reset the site state
		m_logger.error(String.format("Could not find default site '%s'", m_siteName));
		m_siteID = 0;
		m_siteName = null;
		return false;
	}

	/**
	 * This will read the ServerTestConfig.yaml
	 */
	private void readDefaultUsers() {
		// Configuration is read only once per provider. Later binds reuse the first default user
		// and user list.
		if(!defaultUserExists()) {
			//attempt to get site admin
			List<User> configuredSiteAdmins = ServerTestConfig.getInstance().getUsersByRole(UserRole.SiteAdmin);
			if(configuredSiteAdmins != null && !configuredSiteAdmins.isEmpty()) {
				m_defaultUser = configuredSiteAdmins.get(0);
			} else { //attempt to get system admin
				List<? extends User> configuredUsers = ServerTestConfig.getInstance().getUsers();
				if(configuredUsers != null && !configuredUsers.isEmpty()) {
					for(User user : configuredUsers) {
						if(user.getRole().equals(UserRole.SystemAdmin)) {
							m_defaultUser = user;
							break;
						}
					}
				}
			}
			if(!defaultUserExists()) {
				//bail, no admin = no tests
				m_logger.error("Unable to locate a user credential in ServerTestConfig.yaml");
				// Assert.fail throws AssertionError, so no site is created without an admin.
				Assert.fail();
			} else {
				m_logger.info(String.format("Found default user '%s', configured as '%s'", m_defaultUser.getName(), m_defaultUser.getRole()));
			}
			//read default site users
			m_siteUsers = new ArrayList<>();
			List<? extends User> configuredUsers = ServerTestConfig.getInstance().getUsers();
			if(configuredUsers != null && !configuredUsers.isEmpty()) {
				for(User user : configuredUsers) {
					m_siteUsers.add(user);
					m_logger.info(String.format("Found site user '%s', configured as '%s'", user.getName(), user.getRole()));
				}
			}
		}
	}

	/**
	 * This will create the default site if needed
	 * @param createSiteIfDoesntExist Create the site if it does not exist
	 */
	private void createDefaultSite(boolean createSiteIfDoesntExist) {
		// defaultSiteExists runs first, so an existing site is reused even when creation is
		// allowed.
		if(!defaultSiteExists() && createSiteIfDoesntExist) {
			//create site
			m_siteName = this.getClass().getSimpleName() + "-" + System.currentTimeMillis();
            SiteProperties siteProperties = new SiteProperties.Builder()
                    .withVersionHistoryEnabled(true)
                    .withContentVersionLimitEnabled(true)
                    .withContentVersionLimit(10L)
                    .withStorageQuotaEnabled(true)
                    .withStorageQuotaBytes(m_siteStorageQuota)
                    .build();
			WebClientResponse<SiteViewModel> response = SitesManager.createSite(m_siteName, siteProperties);
			// These checks fail setup if the server did not apply the version limit of 10 or the
			// requested quota.
			Assert.assertEquals(200L, response.responseCode);
			Assert.assertTrue(response.viewModel.settings.contentVersionLimitEnabled);
			Assert.assertEquals(10L, response.viewModel.settings.contentVersionLimit.longValue());
            Assert.assertTrue(response.viewModel.settings.storageQuotaEnabled);
            Assert.assertEquals(m_siteStorageQuota, response.viewModel.settings.storageQuotaBytes.longValue());
			m_siteID = Integer.parseInt(response.viewModel.id);
			m_logger.info(String.format("Created site name='%s', ID='%s'", m_siteName, m_siteID));
		}
	}

	/**
	 * Configure default user in default site
	 */
	private void addUserToSite() {
		if(defaultUserExists() && defaultSiteExists()) {
			new UserBuilderBase()
					.fromUser(m_defaultUser)
					.inSites(m_siteName)
					.withSiteRole(com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole.SiteAdministratorExplorer)
					.build();
		}
		//this ensures that we always start after exiting in correct state
		ServerStateManager.loginViaApi(m_siteName, m_defaultUser.getName(), m_defaultUser.getPassword());
	}

	/**
	 * Master method to control creating the default user with given security configuration
	 * @param createSiteIfDoesntExist Create the site if it does not exist
	 */
	private UserLoginResponse setDefaults(boolean createSiteIfDoesntExist) {
		readDefaultUsers();
		createDefaultSite(createSiteIfDoesntExist);
		addUserToSite();
		// addUserToSite has already logged in. This second login supplies the response returned to
		// callers.
		return ServerStateManager.loginViaApi(m_siteName, m_defaultUser.getName(), m_defaultUser.getPassword());
	}

	/**
	 * Get site from a site display name
	 * @param site Name of site to find
	 * @return null if site does not exist
	 */
	private SiteViewModel getSite(String site){
		// Switches to the default session, dropping any site session held before the call.
		ServerStateManager.loginViaApi();
		SiteViewModel siteModel = null;
		FilterParams filter = ApiFilterParamBuilder.constructFilter(
				ApiFilterParamBuilder.constructSingleValueClause(site, FilterClause.Operator.MATCHES));
		WebClientResponse<SiteListViewModel> sites = WebClientApi.getSingletonInstance().getSites(filter,null,null, 0);
		if(sites != null && sites.viewModel != null && sites.viewModel.errors == null) {
			// Zero matches, several matches, or a response with errors all yield null.
			if(sites.viewModel.sites != null && sites.viewModel.sites.size() == 1) {
				siteModel = sites.viewModel.sites.get(0);
			}
		}
		return siteModel;
	}
}

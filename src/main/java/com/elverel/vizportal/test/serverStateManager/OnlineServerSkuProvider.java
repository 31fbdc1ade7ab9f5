package com.elverel.vizportal.test.serverStateManager;

import com.elverel.domain.user.Role;
import com.elverel.test.online.model.TestSite;
import com.elverel.test.online.model.TestUser;
import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.Site;
import com.elverel.test.server.configuration.User;
import com.elverel.test.server.configuration.UserRole;
import com.elverel.vizportal.test.desktopapi.publicApi.UserLoginResponse;
import com.elverel.vizportal.test.helpers.OnlineSitesAndUsersHelper;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.WebClientUserApi;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.SortOrderClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.User.SiteRole;
import com.elverel.vizportal.test.webClientApi.viewmodels.UserListViewModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;
import org.apache.log4j.Logger;
import org.junit.Assert;

/**
 * <summary> 
 * Online SKU implementation for IServerSkuProvider.
 * When binding to the default test site, users realized on the site are compared against
 * users configured in ServerTestConfig; missing users or mismatched site roles fail the test.
 * </summary>
 * 
 */
public class OnlineServerSkuProvider implements IServerSkuProvider {
	/**
	 * All state is static and shared by every instance. releaseTestSite clears it.
	 */
	private static TestSite            s_testSite         = null;
	private static String              s_siteName         = null;
	private static User                s_defaultUser      = null;
	private static List<User>          s_defaultSiteUsers = null;
	private static List<com.elverel.vizportal.test.webClientApi.viewmodels.User> s_siteUsers = null;
	private static Logger              s_logger           = Logger.getLogger(OnlineServerSkuProvider.class);

	/**
	 * <summary>
	 * Intended to be called before each test
	 * This in effect will log on to the server as the default user, since other tasks will
	 * require authentication, and then validates the configured users on the site.
	 * </summary>
	 * 
	 */
	@Override
	public UserLoginResponse bindToTestSite() {
		s_logger.info("Binding to default test site");
		UserLoginResponse siteAdminLogin = null;

		User defaultUser = getDefaultUser();

		String siteName = getDefaultSiteName();
		siteAdminLogin = ServerStateManager.loginViaApi(siteName,defaultUser.getName(),defaultUser.getPassword());

		validateExpectedUsers();

		return siteAdminLogin;
	}

	/**
	 * <summary>
	 * Intended to be called before each test 
	 * This in effect will log on to the server as the site admin, since other tasks will
	 * require authentication.
	 * </summary>
	 * @param siteName
	 *            The online automation site to bind to
	 * @return The login response for the site admin
	 * 
	 */
	@Override
	public UserLoginResponse bindToTestSite(OnlineAutomationSiteName siteName) {
		// This may be null when the property is unset; it is passed on and logged as is.
		String environment = System.getProperty("java.test.config.override");
		s_logger.info(String.format("Binding to test site for '%s'",environment));
		// Each bind starts a new list, replacing any users from an earlier bind.
		s_defaultSiteUsers = new ArrayList<User>();

		// Validate the site has access to all the users and user groups required by the test
		s_testSite = OnlineSitesAndUsersHelper.validateExpectedSitesAndUsers(environment, siteName);
		for (TestUser testUser : s_testSite.getUsers()) {
			User user = new User();
			// The name is set to "first last" here and then overwritten with the email below.
			// considerForSiteAdmin stores this same User object, so the default user also ends up
			// named by email.
			user.setName(String.format("%s %s", testUser.getFirstname(), testUser.getLastname()));
			user.setRole(getRoleFromUserRole(testUser.getRole()));
			user.setPassword(testUser.getPassword());
			user.setEmail(testUser.getEmail());
			user.setSite(s_testSite.getName());

			considerForSiteAdmin(user);

			// Use the email as the user name.
			user.setName(user.getEmail());

			s_defaultSiteUsers.add(user);
			s_logger.info(String.format("Added user with name='%s', role='%s', email='%s', site='%s'",user.getName(),user.getRole(),user.getEmail(),user.getSite()));
		}

		// considerForSiteAdmin only fills an empty slot. A default user left from an earlier bind
		// or a getDefaultUser call is kept instead of this site's admin unless releaseTestSite ran
		// first.
		if (s_defaultUser == null) {
			Assert.fail(String.format("Could not find a site admin for test site '%s' in environment '%s'",s_testSite.getName(),environment));
		}

		s_logger.info(String.format("Logging into '%s'",getDefaultSiteName()));
		UserLoginResponse siteAdminLogin = ServerStateManager.loginViaApi(getDefaultSiteName(),s_defaultUser.getName(), s_defaultUser.getPassword());
		s_logger.info(String.format("Logged into '%s'",getDefaultSiteName()));
		return siteAdminLogin;
	}

	/**
	 * The first SiteAdmin in the site's user order wins.
	 */
	private void considerForSiteAdmin(User user) {
		if (s_defaultUser == null && user.getRole() == UserRole.SiteAdmin) {
			s_defaultUser = user;
		}
	}

	/**
	 * Creator maps to ProjectLeader and ExplorerCanPublish to PublisherOnly. Both site
	 * administrator roles map to SiteAdmin, and ServerAdministrator to SystemAdmin. Every other
	 * role maps to BasicUser. A null role throws NullPointerException in the switch.
	 */
	private UserRole getRoleFromUserRole(Role role) {
		UserRole userRole = UserRole.BasicUser;

		switch (role) {
		case Creator:
			userRole = UserRole.ProjectLeader;
			break;
		case Explorer:
			userRole = UserRole.BasicUser;
			break;
		case ExplorerCanPublish:
			userRole = UserRole.PublisherOnly;
			break;
		case SiteAdministratorCreator:
			userRole = UserRole.SiteAdmin;
			break;
		case SiteAdministratorExplorer:
			userRole = UserRole.SiteAdmin;
			break;
		case ServerAdministrator:
			userRole = UserRole.SystemAdmin;
			break;
		case SupportUser:
			userRole = UserRole.BasicUser;
			break;
		case Viewer:
			userRole = UserRole.BasicUser;
			break;
		case Unlicensed:
			userRole = UserRole.BasicUser;
			break;
		case Guest:
			userRole = UserRole.BasicUser;
			break;
		}

		return userRole;
	}

	@Override
	public UserLoginResponse bindToTestSite(long siteStorageQuotaBytes) {
		throw new NotImplementedException("This method is not applicable to OnlineServerSkuProvider class");
	}

	@Override
	public void addUserToSiteWithSiteRole(String siteName, UserPool user, SiteRole siteRole) {
		throw new NotImplementedException("This method is not applicable to OnlineServerSkuProvider class");
	}

	/**
	 * Returns a default user with high privileges that can be used out of the
	 * box.
	 */
	@Override
	public User getDefaultUser() {
		// Filled lazily from the first SiteAdmin in the config and cached until releaseTestSite.
		if (null == s_defaultUser) {
			// try to find a site admin in the ServerTestConfig.yml file
			List<User> configuredSiteAdmins = ServerTestConfig.getInstance().getUsersByRole(UserRole.SiteAdmin);
			if (configuredSiteAdmins != null && !configuredSiteAdmins.isEmpty()) {
				s_defaultUser = configuredSiteAdmins.get(0);
				s_logger.info(String.format("Using user '%s', configured as '%s' as default user", s_defaultUser.getName(),s_defaultUser.getRole()));
			} else {
				s_logger.error("Unable to locate a SiteAdmin credential in ServerTestConfig.yaml");
				Assert.fail();
			}
		}

		return s_defaultUser;
	}

	@Override
	public List<User> getDefaultSiteUsers() {
		return s_defaultSiteUsers;
	}

	/**
	 * Get the name of the current default site.
	 */
	@Override
	public String getDefaultSiteName() {
		if (s_testSite != null) {
			s_siteName = s_testSite.getName().replace("-", "");
		}
		
		if (s_siteName == null) {
			List<Site> sites = ServerTestConfig.getInstance().getSites();

			Assert.assertNotNull(sites);
			Assert.assertTrue(sites.size() > 0);

			Site site = sites.get(0);

			s_siteName = site.getName();
		}
		return s_siteName;
	}
	
	/**
	 * Not supported in OnlineAutomation, sites are identified by name only.
	 */
	@Override
	public Integer getDefaultSiteId(){
		throw new NotImplementedException("Online sites are defined in config and as such do not contain ID's - only names.");
	}

	/**
	 * <summary>
	 * Clears any site related data held by this provider.
	 * No user data or configured sites are deleted on the server.
	 * This should be called at the end of every test that {@link #bindToTestSite()} is called.
	 *        </summary>
	 */
	@Override
	public void releaseTestSite() { 
		// The name is logged before the fields are cleared, so it reflects the site being
		// released.
		s_logger.info(String.format("Site %s released",getDefaultSiteName()));
		s_testSite = null;
		s_siteName = null;
		s_defaultSiteUsers = null;
		s_defaultUser = null;
		s_siteUsers = null;
	}

	/**
	 * Validate all users in ServerTestConfig are realized fully and have the correct site role on
	 * the site.  If a configured user cannot be found on the site by email address, or has a
	 * different site role, this will fail.
	 */
	private void validateExpectedUsers(){
		// Matching users are recorded as well, but the text is only shown when at least one user
		// fails.
		StringBuilder userErrorMessage = new StringBuilder();
		boolean foundAllConfiguredUsers = true;

		//iterate over each user configured in ServerTestConfig...
		for (User configuredUser : ServerTestConfig.getInstance().getUsers()) {
			//get those people from the site
			com.elverel.vizportal.test.webClientApi.viewmodels.User observedUser = getObservedSiteUserByEmail(configuredUser.getEmail());

			if (observedUser != null) {
				//make sure that their site role is the one configured
				if (configuredRoleMatchesObservedRole(configuredUser.getRole(), observedUser.siteRole)) {
					userErrorMessage.append(String.format("User '%s' was configured to have site role '%s'," + "and observed to have matching site role '%s'.\r\n",configuredUser.getEmail(), configuredUser.getRole(), observedUser.siteRole));
				} else {
					userErrorMessage.append(String.format( "Error: User '%s' was configured to have site role '%s'" + ", but was observed to have site role '%s'.\r\n", configuredUser.getEmail(), configuredUser.getRole(), observedUser.siteRole));
					foundAllConfiguredUsers = false;
				}
			}
			else {
				//Couldn't find an expected user on the site 
				userErrorMessage.append(String.format("Error: Could not find user '%s' site role '%s' on the site.\r\n",configuredUser.getEmail(), configuredUser.getRole()));
				foundAllConfiguredUsers = false;
			}
		}

		if(!foundAllConfiguredUsers) {
			Assert.fail(String.format("Could not find all expected, configured users on site '%s'\r\n%s", getDefaultSiteName(),userErrorMessage.toString()));
		}
	}

	/**
	 * ProjectLeader and PublisherOnly both expect ExplorerCanPublish, BasicUser expects Viewer. Any
	 * role without a case here logs an error and counts as a mismatch.
	 */
	private boolean configuredRoleMatchesObservedRole(UserRole role, SiteRole siteRole) {
		switch (role) {
		case SystemAdmin:
			return siteRole.equals(SiteRole.ServerAdministrator);
		case SiteAdmin:
			return siteRole.equals(SiteRole.SiteAdministratorExplorer) ||
					siteRole.equals(SiteRole.SiteAdministratorCreator);
		case ProjectLeader:
			return siteRole.equals(SiteRole.ExplorerCanPublish);
		case PublisherOnly:
			return siteRole.equals(SiteRole.ExplorerCanPublish);
		case User:
			return siteRole.equals(SiteRole.Explorer);
		case BasicUser:
			return siteRole.equals(SiteRole.Viewer);
		default:
			s_logger.error(role + " is an unknown site role");
			return false;
		}
	}

	/**
	 * Get the view model of a site user based on that users email Address.  Returns null
	 * if that user cannot be found on site.
	 */
	private com.elverel.vizportal.test.webClientApi.viewmodels.User getObservedSiteUserByEmail(String emailAddress){
		Assert.assertTrue("Cannot get user with no email address", emailAddress != null && !emailAddress.isEmpty());
		for(com.elverel.vizportal.test.webClientApi.viewmodels.User thisUser : getSiteUsers()){
			// Site user names are compared to the email address, ignoring case.
			if(thisUser.systemUser.name.equalsIgnoreCase(emailAddress)){
				return thisUser;
			}
		}
		return null;
	}

	/**
	 * Get the current site's users as unformatted user view models.
	 */
	private List<com.elverel.vizportal.test.webClientApi.viewmodels.User> getSiteUsers(){
		// Fetched once with paging params (0, 30) and cached until releaseTestSite. No further
		// pages are requested.
		if(s_siteUsers==null) {
			List<SortOrderClause> sortOrderClauseList = null;
			Integer solrWaitTime = 0;
			PagingParams pagingParams = new PagingParams(0, 30);
			FilterParams filter = null;
			WebClientResponse<UserListViewModel> userList = WebClientUserApi.getSingletonInstance().getSiteUsers(filter, pagingParams, sortOrderClauseList, solrWaitTime);

			Assert.assertNotNull("User list",userList);
			Assert.assertNotNull("User list view model",userList.viewModel);					

			//if there are no errors, take the returned users.
			if(userList.viewModel.errors == null){
				s_siteUsers = userList.viewModel.users;
			} else{
				//should only be one(17 no permissions) error, if there are more fail and look.
				Assert.assertTrue("Expected error did not occur",userList.viewModel.errors.size() == 1 && userList.viewModel.errors.get(0).code.equals("17"));					

				//init the user list and keep on going.
				s_siteUsers = new ArrayList<com.elverel.vizportal.test.webClientApi.viewmodels.User>();
			}
		}
		return s_siteUsers;
	}
}

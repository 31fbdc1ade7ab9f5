/*
 * Looks up and acts on one server user, found by the name given at construction, using the API
 * clients, logger and loginViaApi inherited from ManagerBase. Every lookup ends in the private
 * three-argument getUser: it calls loginViaApi first, then filters the site or server user list by
 * username and returns the first match or null. The WithWait variants poll those lookups until the
 * user appears, or is gone after a delete, because the server's index lags behind changes.
 * deleteUserContents uses getUserSiteRoles to visit each site the user belongs to, logging in per
 * site before deleting that user's workbooks, data sources and projects.
 */
package com.elverel.vizportal.test.serverStateManager;

import com.google.common.collect.Lists;
import com.elverel.test.server.utils.Waiter;
import com.elverel.vizportal.test.webClientApi.ApiFilterParamBuilder;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.viewmodels.Datasource;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterClause;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.Project;
import com.elverel.vizportal.test.webClientApi.viewmodels.ProjectListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.ResultsListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SessionViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteRole;
import com.elverel.vizportal.test.webClientApi.viewmodels.User;
import com.elverel.vizportal.test.webClientApi.viewmodels.UserListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.UserSiteRoleListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Workbook;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkbookListViewModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Handles actions for a specific user
 */
public class UserManager extends ManagerBase {
    /**
     * The only key for every lookup filter below. It is fixed at construction, so one instance
     * always refers to the same username.
     */
    private final String m_userName;

    /**
     * The name comes from the pool entry's config, so this throws IllegalStateException whenever
     * getUserConfig does, for example for SLAP_USER when that name is missing from the test
     * config.
     */
    public UserManager(UserPool user) {
        m_userName = user.getUserConfig().getName();
    }

    public UserManager(String userName) {
        m_userName = userName;
    }

    /**
     * Returns early when the user has no site roles. Otherwise, per site: resolve the urlName, log
     * in there as DEFAULT, find the site-level user, then delete the workbooks, data sources and
     * projects whose ownerId is that user's id, with projects last. Sites where the user is not
     * found are skipped.
     */
    public void deleteUserContents() {
        s_logger.debug(String.format("deleting user %s contents", m_userName));
        List<String> userIds = new ArrayList<>();
        List<SiteRole> sites = getUserSiteRoles();
        WebClientResponse<WorkbookListViewModel> wr;
        WebClientResponse<DatasourceListViewModel> dsr;
        WebClientResponse<ProjectListViewModel> pr;
        if (sites == null || sites.size() == 0) {
            return;
        }
        // delete user contents from all sites
        for (SiteRole site : sites) {
            // The site id from the role must become the urlName, because loginViaApi and getUser
            // take a site name.
            String siteName = s_webClientApi.getSiteSettingsForServerAdmin(site.siteId.toString(), 0).viewModel.settings.urlName;
            loginViaApi(siteName, UserPool.DEFAULT);
            User siteUser = getUser(siteName);
            // get user workbooks
            userIds.clear();
            // userIds was just cleared, so when the user exists the filter holds only this site's
            // user id, never an id from an earlier site.
            if (siteUser == null) {
                continue;
            }
            userIds.add(siteUser.id.toString());
            // One ownerId filter serves all three listings below; null view models or lists are
            // skipped rather than failing.
            FilterParams filter = ApiFilterParamBuilder.constructFilter(ApiFilterParamBuilder.constructListValueClause("ownerId", userIds));
            wr = ServerStateManager.getWorkbooks(filter, null, null);
            if (wr.viewModel != null && wr.viewModel.workbooks != null) {
                for (Workbook w : wr.viewModel.workbooks) {
                    s_desktopApi.deleteWorkbook(w.name, w.projectName);
                    s_logger.debug(String.format("Deleting workbook %s from site %s.", w.name, siteName));
                }
            }
            dsr = ServerStateManager.getDataSources(filter, null, null);
            if (dsr.viewModel != null && dsr.viewModel.datasources != null) {
                for (Datasource ds : dsr.viewModel.datasources) {
                    s_desktopApi.deleteDatasource(ds.name, ds.projectName);
                    s_logger.debug(String.format("Deleting datasource %s from site %s.", ds.name, siteName));
                }
            }
            pr = ServerStateManager.getProjects(filter, null, null);
            if (pr.viewModel != null && pr.viewModel.projects != null) {
                for (Project p : pr.viewModel.projects) {
                    s_desktopApi.deleteProject(p.name);
                    s_logger.debug(String.format("Deleting project %s from site %s.", p.name, siteName));
                }
            }
        }
    }

    /**
     * Returns an empty list when the server user is not found or the response lists no users.
     * Otherwise it returns the first entry's sites, which can be null; deleteUserContents checks
     * for that.
     */
    public List<SiteRole> getUserSiteRoles() {
        List<SiteRole> sites = new ArrayList<>();
        WebClientResponse<UserSiteRoleListViewModel> r;
        List<String> userIds = new ArrayList<>();
        loginViaApi();
        User serverUser = getServerUser();
        if (serverUser == null) {
            return sites;
        }

        userIds.add(serverUser.id.toString());
        r = s_webClientUserApi.getUsersSiteRoles(userIds);
        // A single id was requested, so the first entry is taken as this user.
        if (r.viewModel.users != null && r.viewModel.users.size() > 0) {
            return r.viewModel.users.get(0).sites;
        } else {
            return sites;
        }
    }

    /**
     * Waits up to the default 15 for the site user, then sends its id as the only member to add
     * and an empty remove list.
     */
    public void addUserToGroup(String siteName, Integer groupId) {
        User user = getUserWithWait(siteName);
        // add user to group
        s_webClientUserApi.updateUsersGroupMembership(Arrays.asList(user.id.toString()), Arrays.asList(groupId.toString()), new ArrayList<>());
    }

    public WebClientResponse<UserListViewModel> addUserToSite(String username, User.SiteRole siteRole) {
        return s_webClientUserApi.addUsersToSite(Lists.newArrayList(username), siteRole);
    }

    /**
     * Same lookup as addUserToGroup, with the lists swapped: nothing to add, and the group id to
     * remove.
     */
    public void removeUserFromGroup(String siteName, Integer groupId) {
        User user = getUserWithWait(siteName);
        // remove user from group
        s_webClientUserApi.updateUsersGroupMembership(Arrays.asList(user.id.toString()), new ArrayList<>(), Arrays.asList(groupId.toString()));
    }

    /**
     * A server-wide lookup with a null site, logging in as the DEFAULT pool user.
     */
    public User getServerUser() {
        return getUser(null, true);
    }

    /**
     * When isAdminLocal is true, the lookup logs in with LOCAL_ADMIN's config instead of
     * DEFAULT's.
     */
    public User getServerUser(boolean isAdminLocal) {
        return (isAdminLocal) ? getUser(null, true, UserPool.LOCAL_ADMIN.getUserConfig()) : getUser(null, true);
    }

    public User getUser(String siteName) {
        return getUser(siteName, false);
    }

    public User getUserWithWait(String siteName) {
        return getUserWithWait(siteName, false);
    }

    public User getUserWithWait(String siteName, int waitTimeInSeconds) {
        return this.getUserWithWait(siteName, false, waitTimeInSeconds, false);
    }

    /**
     * Fixes the wait at 15, the same default the two-argument private overload uses.
     */
    public User getUserWithWait(String siteName, boolean isServer, boolean isAdminLocal) {
        return this.getUserWithWait(siteName, isServer, 15, isAdminLocal);
    }

    public User getServerUserWithWait() {
        return getUserWithWait(null, true);
    }

    public User getServerUserWithWait(boolean isAdminLocal) {
        return getUserWithWait(null, true, isAdminLocal);
    }

    public WebClientResponse<ResultsListViewModel> deleteServerUser() {
        return deleteUser(null, true);
    }

    public WebClientResponse<ResultsListViewModel> deleteServerUserWithWait() {
        return deleteUserWithWait(null, true);
    }

    public WebClientResponse<ResultsListViewModel> deleteUser(String siteName) {
        return deleteUser(siteName, false);
    }

    public WebClientResponse<ResultsListViewModel> deleteUserWithWait(String siteName) {
        return deleteUserWithWait(siteName, false);
    }

    public WebClientResponse<ErrorListViewModel> updateUserLocale(String locale) {
        return updateUserLocale(LocaleEnum.fromString(locale));
    }

    public WebClientResponse<ErrorListViewModel> updateUserLanguage(String language) {
        return updateUserLanguage(getLanguageFromString(language));
    }

    /**
     * Returns null without calling the API when the server user is not found, so callers must
     * handle a null response. updateUserLanguage and updateUserEmail follow the same rule.
     */
    public WebClientResponse<ErrorListViewModel> updateUserLocale(LocaleEnum locale) {
        User user = getServerUser();
        if (user == null) {
            s_logger.error("Unable to updateUserLocale, because user was not found.");
            return null;
        } else {
            return s_webClientUserApi.updateUserLocale(user.id.toString(), locale.apiName());
        }
    }

    public WebClientResponse<ErrorListViewModel> updateUserLanguage(LanguageEnum language) {
        User user = getServerUser();
        if (user == null) {
            s_logger.error("Unable to updateUserLanguage, because user was not found.");
            return null;
        } else {
            return s_webClientUserApi.updateUserLanguage(user.id.toString(), language.apiName());
        }
    }

    public WebClientResponse<ErrorListViewModel> updateUserEmail(String email) {
        User user = getServerUser();
        if (user == null) {
            s_logger.error("Unable to updateUserEmail, because user was not found.");
            return null;
        } else {
            return s_webClientUserApi.updateUserEmail(user.id.toString(), email);
        }
    }

    /**
     * The user is found by the username argument, not by m_userName. If no server user matches,
     * getServerUser returns null and reading its id throws NullPointerException.
     */
    public WebClientResponse<ErrorListViewModel> updateUserLocalTimeZoneData(String username, String timeZoneId, Integer offset, boolean isUserSetTimeZone) {
        // The API takes the user's id, and offset before timeZoneId, the reverse of this method's
        // parameters.
        String userId = new UserManager(username).getServerUser().id.toString();
        return s_webClientUserApi.updateUserLocalTimeZoneData(userId, offset, timeZoneId, isUserSetTimeZone);
    }

    /**
     * Compares the input exactly, case-sensitive, with each non-null apiName and returns the first
     * match. When nothing matches it returns UNSPECIFIED instead of failing.
     */
    public LanguageEnum getLanguageFromString(String inputLanguage) {
        for (LanguageEnum language : LanguageEnum.values()) {
            String languageString = language.apiName();
            if (null != languageString && inputLanguage.contentEquals(languageString))
                return language;
        }
        return LanguageEnum.UNSPECIFIED;
    }

    /**
     * Static: logs in, filters server users by the pool user's configured name with MATCHES, and
     * returns the first result's id. An empty result throws IndexOutOfBoundsException.
     */
    public static String getSystemUserId(UserPool user) {
        loginViaApi();
        s_logger.info("Getting system user id for user " + user.getUserConfig().getName());

        FilterParams filter = ApiFilterParamBuilder.constructFilter(
                ApiFilterParamBuilder.constructSingleValueClause("username", user.getUserConfig().getName(), FilterClause.Operator.MATCHES));
        List<User> serverUserResponse = (s_webClientUserApi.getServerUsers(filter, null, null, 5).viewModel).users;

        return serverUserResponse.get(0).id.toString();
    }

    /**
     * False when the session view model or its user is missing; otherwise it returns the user's
     * hasServerDisplay flag.
     */
    public static boolean isCurrentSessionUserServerAdmin() {
        SessionViewModel sessionVM = s_webClientApi.getSessionInfo().viewModel;
        return sessionVM != null && sessionVM.user != null && sessionVM.user.hasServerDisplay;
    }

    /**
     * Logs in on the site as DEFAULT and looks the user up server-wide or per site. Returns null
     * when the user or its id is missing. Otherwise it calls the matching delete endpoint; a
     * non-200 code is only logged, and the response is still returned.
     */
    private WebClientResponse<ResultsListViewModel> deleteUser(String siteName, boolean isServerUser) {
        s_logger.debug(String.format("Deleting %s", m_userName));
        loginViaApi(siteName, UserPool.DEFAULT);
        User user = null;
        WebClientResponse<ResultsListViewModel> userResponse = null;
        List<String> ids = new ArrayList<>();

        user = (isServerUser) ? getServerUser() : getUser(siteName);
        if (user == null || user.id == null) {
            s_logger.info(String.format("%s user doesn't exist. Skip deleting.", m_userName));
            return null;
        }
        ids.add(user.id.toString());
        userResponse = (isServerUser) ? s_webClientUserApi.deleteServerUsers(ids) : s_webClientUserApi.deleteUsers(ids);
        if (userResponse.responseCode != 200) {
            s_logger.debug(String.format("Delete failed, response had code %s and response %s ", userResponse.responseCode, userResponse.viewModel));
        }
        return userResponse;
    }

    /**
     * Deletes, then polls the same kind of lookup every 5 ms for up to 60 seconds until it returns
     * null, and returns the delete response. If the user was already missing, deleteUser returns
     * null and the first poll succeeds.
     */
    private WebClientResponse<ResultsListViewModel> deleteUserWithWait(final String siteName, final boolean isServerUser) {
        WebClientResponse<ResultsListViewModel> userResponse = deleteUser(siteName, isServerUser);

        BooleanSupplier isUserRemoved = () -> {
            User tempUser;
            if (isServerUser) {
                tempUser = getServerUser();
            } else {
                tempUser = getUser(siteName);
            }
            if (tempUser == null) {
                return true;
            } else {
                s_logger.debug("waiting for user to be removed from solr");
                return false;
            }
        };
        // wait until user is removed from solr
        new Waiter()
                .withTimeout(Duration.ofSeconds(60))
                .pollingEvery(Duration.ofMillis(5))
                .withMessage("Waiting for user to be deleted and in-sync with Solr")
                .until(isUserRemoved);

        return userResponse;
    }

    /**
     * A site-level lookup that logs in with LOCAL_ADMIN's config when isAdminLocal is true, else
     * with DEFAULT's.
     */
    public User getUser(boolean isAdminLocal, String siteName) {
        return (isAdminLocal) ? getUser(siteName, false, UserPool.LOCAL_ADMIN.getUserConfig()) : getUser(siteName, false);
    }

    private User getUser(String siteName, boolean isServerUser) {
        return getUser(siteName, isServerUser, UserPool.DEFAULT.getUserConfig());
    }

    /**
     * Asks for a single page from 0 with size Integer.MAX_VALUE - 1 so all matches come back.
     * MATCHES can match several names, and only the first is returned; the site listing is sorted
     * by username, the server listing is not. An empty list gives null.
     */
    private User getUser(String siteName, boolean isServerUser, com.elverel.test.server.configuration.User user) {
        PagingParams pagingParams = new PagingParams(0, Integer.MAX_VALUE - 1);
        FilterParams filter = ApiFilterParamBuilder.constructFilter(
                ApiFilterParamBuilder.constructSingleValueClause("username", m_userName, FilterClause.Operator.MATCHES));

        WebClientResponse<UserListViewModel> getUsersResponse = null;

        if (isServerUser) {
            loginViaApi(siteName, user);
            getUsersResponse = s_webClientUserApi.getServerUsers(filter, pagingParams, null, 0);
        } else {
            loginViaApi(siteName, user);
            getUsersResponse = s_webClientUserApi.getUsers(filter, pagingParams, ApiFilterParamBuilder.constructSortByField("username"), 0);
        }

        if (getUsersResponse.viewModel.users.size() == 0) {
            return null;
        }

        return getUsersResponse.viewModel.users.get(0);
    }

    private User getUserWithWait(final String siteName, final boolean isServer) {
        return this.getUserWithWait(siteName, isServer, 15, false);
    }

    /**
     * The anonymous condition can only change an effectively final local, so a found user is
     * passed out through the users list. timeout goes straight to ConditionalWait.until. If until
     * returns without the condition ever succeeding, users.get(0) throws
     * IndexOutOfBoundsException.
     */
    private User getUserWithWait(final String siteName, final boolean isServer, int timeout, boolean isAdminLocal) {
        final List<User> users = new ArrayList<>();

        IExpectedCondition condition = new IExpectedCondition() {


            public Boolean apply() {
                User tempUser;
                if (isServer) {
                    tempUser = getServerUser(isAdminLocal);
                } else {
                    tempUser = getUser(isAdminLocal, siteName);
                }
                if (tempUser != null) {
                    users.add(tempUser);
                    return true;
                } else {
                    s_logger.debug("waiting for user to show up in site");
                    return false;
                }
            }

            @Override
            public String toString() {
                return String.format("waiting for user (%s) to be in sync with solr.", m_userName);
            }

        };

        ConditionalWait.until(condition, timeout);

        return users.get(0);
    }
}

package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.webClientApi.WebClientApi;
import com.elverel.vizportal.test.webClientApi.WebClientResponse;
import com.elverel.vizportal.test.webClientApi.WebClientUserApi;
import com.elverel.vizportal.test.webClientApi.viewmodels.Datasource;
import com.elverel.vizportal.test.webClientApi.viewmodels.DatasourceListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.Group;
import com.elverel.vizportal.test.webClientApi.viewmodels.GroupListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Project;
import com.elverel.vizportal.test.webClientApi.viewmodels.ProjectListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteSettings;
import com.elverel.vizportal.test.webClientApi.viewmodels.SiteViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.User;
import com.elverel.vizportal.test.webClientApi.viewmodels.UserListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.Workbook;
import com.elverel.vizportal.test.webClientApi.viewmodels.WorkbookListViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a special non-test method class which is used to get the server into a valid state
 * between the tests defined in the WebClient YAML test file.
 *
 * It performs the following actions:
 * -- Verify all customer data that is present on server and clean it up if needed
 * -- Verify site state and return it to default state if needed
 */
public class YamlBoundaryValidationMethod extends WebClientAPIMethodBase {

    /**
     * Both APIs are singletons, so the admin sign-in below applies to calls on either.
     */
    WebClientApi m_webClientApi = WebClientApi.getSingletonInstance();
    WebClientUserApi m_webClientUserApi = WebClientUserApi.getSingletonInstance();

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        // Wait for Solr before running any methods as we delete some objects, we'd rather
        // not wait on some delete to complete
        waitForSolr();

        // Cleanup is only allowed on servers listed in the allow list
        boolean allowCleanup = false;
        // The host must match an allow-list entry exactly. Otherwise every check only logs a
        // warning and nothing is deleted.
        String host = ServerTestConfig.getInstance().getHost();
        if (VizportalApiLibConfig.getInstance().getAllowListForYamlBoundaryCleanup().contains(host)) {
            allowCleanup = true;
            s_logger.info("Server " + host + " found in allowListForYamlBoundaryCleanup.");
            s_logger.info("All data on this server will be deleted.");
        }

        // Tracks whether any check deleted data
        boolean itemsDeleted = false;

        // We will perform the following check by signing in as admin
        m_webClientApi.signIn(null, null, null);

        // Check the state of the server
        itemsDeleted |= checkAndCleanSites(allowCleanup);
        // |= rather than || makes every later check still run after an earlier one has deleted
        // something. Sites come first, and users come last.
        itemsDeleted |= checkAndCleanProjects(allowCleanup);
        itemsDeleted |= checkAndCleanWorkbooks(allowCleanup);
        itemsDeleted |= checkAndCleanDatasources(allowCleanup);
        itemsDeleted |= checkAndCleanGroups(allowCleanup);
        itemsDeleted |= checkAndCleanServerUsers(allowCleanup);

        m_webClientApi.logout();

        // The second Solr wait happens only when something was actually deleted.
        if (itemsDeleted) {
            // Wait for Solr after the tests to ensure no extra async activity is
            // left on Vizportal
            waitForSolr();
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // No verifications needed at the moment
    }

    @Override
    protected void customVerification() {
        // No verifications needed at the moment
    }

    @Override
    public String getMethodName() {
        return null;
    }

    /**
     * Returns true only when cleanup ran. An excess that is not cleaned up still returns false.
     */
    private boolean checkAndCleanSites(boolean allowCleanup) {
        final int maxSites = 1;

        // We only expect the default site to be present on the server
        WebClientResponse<SiteListViewModel> response = m_webClientApi.getSites((FilterParams) null, null, null, 0);
        int count = response.viewModel.totalCount;

        // A count equal to the limit passes. Only a count above it triggers the warning or
        // cleanup.
        if (count > maxSites) {
            s_logger.warn("Number of sites is " + count + " instead of " + maxSites + ".");
            if (!allowCleanup) {
                return false;
            }

            List<String> siteIdsToDelete = new ArrayList<String>();

            // Get the list of sites that would be deleted on the server
            for (SiteViewModel site : response.viewModel.sites) {
                // First we check if site is default site
                if (site.settings.urlName.compareTo("") == 0) {
                    // Now we check if site name is Default
                    if (site.settings.name.compareTo("Default") != 0) {
                        // The default site is identified by an empty urlName. It is never deleted,
                        // only renamed back to "Default".
                        s_logger.warn("Default site name changed to \"" + site.settings.name + "\". Reverting it back to \"Default\"");
                        // This is the same object as site.settings, so the rename changes the
                        // listed site's settings in place before the update call.
                        SiteSettings siteSettings = site.settings;
                        siteSettings.name = "Default";
                        m_webClientApi.updateSite(site.id, siteSettings);
                    }
                } else {
                    s_logger.warn("Deleting site: \"" + site.settings.name + "\"");
                    siteIdsToDelete.add(site.id);
                }
            }

            m_webClientApi.deleteSitesSynchronized(siteIdsToDelete);

            return true;
        }

        return false;
    }

    private boolean checkAndCleanProjects(boolean allowCleanup) {
        final int maxProjects = 1;

        // We only expect the default project to be present on the server
        WebClientResponse<ProjectListViewModel> response = m_webClientApi.getProjects(null, null, null, 0);
        int count = response.viewModel.totalCount;

        if (count > maxProjects) {
            s_logger.warn("Number of projects is " + count + " instead of " + maxProjects + ".");
            if (!allowCleanup) {
                return false;
            }

            List<String> projectIdsToDelete = new ArrayList<String>();

            // Get the list of projects that would be deleted on the server
            for (Project project : response.viewModel.projects) {
                // A project named "default" in any letter case is kept.
                if (project.name.compareToIgnoreCase("default") != 0) {
                    s_logger.warn("Deleting project: \"" + project.name + "\"");
                    projectIdsToDelete.add(project.id.toString());
                }
            }

            m_webClientApi.deleteProjects(projectIdsToDelete);

            return true;
        }

        return false;
    }

    private boolean checkAndCleanWorkbooks(boolean allowCleanup) {
        // No workbook is expected, so every listed workbook is deleted, with no exemptions.
        final int maxWorkbooks = 0;

        WebClientResponse<WorkbookListViewModel> response = m_webClientApi.getWorkbooks(null, null, null, 0);
        int count = response.viewModel.totalCount;

        if (count > maxWorkbooks) {
            s_logger.warn("Number of workbooks is " + count + " instead of " + maxWorkbooks + ".");
            if (!allowCleanup) {
                return false;
            }

            // Get the list of workbook ids that would be deleted on the server
            List<String> workbooksIdsToDelete = new ArrayList<String>();
            for (Workbook workbook : response.viewModel.workbooks) {
                s_logger.warn("Deleting workbook: \"" + workbook.name + "\"");
                workbooksIdsToDelete.add(workbook.id.toString());
            }

            m_webClientApi.deleteWorkbooks(workbooksIdsToDelete);

            return true;
        }

        return false;
    }

    private boolean checkAndCleanDatasources(boolean allowCleanup) {
        // No datasource is expected, so every listed one is deleted.
        final int maxDatasources = 0;

        WebClientResponse<DatasourceListViewModel> response = m_webClientApi
            .getDatasourcesUsingDataConnectionIds(null, null, null, 0);
        int count = response.viewModel.totalCount;

        if (count > maxDatasources) {
            s_logger.warn("Number of datasources is " + count + " instead of " + maxDatasources + ".");
            if (!allowCleanup) {
                return false;
            }

            // Get the list of datasource ids that would be deleted on the server
            List<String> datasourcesIdsToDelete = new ArrayList<String>();
            for (Datasource datasource : response.viewModel.datasources) {
                s_logger.warn("Deleting datasource: \"" + datasource.name + "\"");
                datasourcesIdsToDelete.add(datasource.id.toString());
            }

            m_webClientApi.deleteDatasourcesUsingDataConnectionIds(datasourcesIdsToDelete);

            return true;
        }

        return false;
    }

    private boolean checkAndCleanGroups(boolean allowCleanup) {
        final int maxGroups = 1;

        // We expect only 1 group 'All Users' to be present on the server
        WebClientResponse<GroupListViewModel> response = m_webClientUserApi.getGroups(null, null, null, 0);
        int count = response.viewModel.totalCount;

        if (count > maxGroups) {
            s_logger.warn("Number of groups is " + count + " instead of " + maxGroups + ".");
            if (!allowCleanup) {
                return false;
            }

            // Get the list of group ids that would be deleted on the server
            List<String> groupIdsToDelete = new ArrayList<String>();
            for (Group group : response.viewModel.groups) {
                // Only "All Users", in any letter case, survives. Every other group is deleted.
                if (group.groupName.compareToIgnoreCase("All Users") != 0) {
                    s_logger.warn("Deleting group: \"" + group.groupName + "\"");
                    groupIdsToDelete.add(group.groupId.toString());
                }
            }

            m_webClientUserApi.deleteGroups(groupIdsToDelete);

            return true;
        }

        return false;
    }

    private boolean checkAndCleanServerUsers(boolean allowCleanup) {
        final int maxUsers = 2;

        // We expect only 2 users to be present on the server: default admin & guest
        WebClientResponse<UserListViewModel> response = m_webClientUserApi.getServerUsers(null, null, null, 0);
        int count = response.viewModel.totalCount;

        if (count > maxUsers) {
            s_logger.warn("Number of system users is " + count + " instead of " + maxUsers + ".");
            if (!allowCleanup) {
                return false;
            }

            // Get the list of user ids that would be deleted on the server
            List<String> userIdsToDelete = new ArrayList<String>();
            // The configured default username must match the admin's system user name, since users
            // are kept only by name. Any other admin is deleted together with everyone but guest.
            String firstAdmin = VizportalApiLibConfig.getInstance().getDefaultUsername();
            for (User user : response.viewModel.users) {
                if ((user.systemUser.name.compareToIgnoreCase("guest") != 0) && (user.systemUser.name.compareToIgnoreCase(firstAdmin) != 0)) {
                    s_logger.warn("Deleting user: \"" + user.systemUser.name + "\"");
                    userIdsToDelete.add(user.id.toString());
                }
            }

            m_webClientUserApi.deleteServerUsers(userIdsToDelete);

            return true;
        }

        return false;
    }
}

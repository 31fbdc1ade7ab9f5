// Replacement for the maker's outside test library, which is not available here:
// stand-in for the hosted site-provisioning service; keeps the sites it "creates" in memory,
// each with one user per user configured in ServerTestConfig.
package com.elverel.test.online.site.client;

import com.elverel.test.online.model.TestSite;
import com.elverel.test.online.model.TestUser;
import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.User;
import com.elverel.domain.user.Role;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OnlineAutomationSiteManagementClient {

    /** Sites by universe/pod/specifier, shared by all clients of this process. */
    private static final Map<String, TestSite> s_sites = new ConcurrentHashMap<>();

    private final String m_universe;
    private final String m_pod;

    private OnlineAutomationSiteManagementClient(String universe, String pod) {
        m_universe = universe;
        m_pod = pod;
    }

    /**
     * Creates the site named after the specifier with its users and returns it as a one-element
     * list. Throws IllegalStateException when that site exists already.
     */
    public List<TestSite> createSitesAndUsers(String siteSpecifier) {
        TestSite site = new TestSite(siteSpecifier, usersFromServerTestConfig());
        if (s_sites.putIfAbsent(key(siteSpecifier), site) != null) {
            throw new IllegalStateException("Site already exists: " + siteSpecifier);
        }
        List<TestSite> result = new ArrayList<>();
        result.add(site);
        return result;
    }

    /** The known sites for these specifiers, in order; unknown ones are left out. */
    public List<TestSite> getTemplatedSiteList(List<String> siteSpecifiers) {
        List<TestSite> result = new ArrayList<>();
        for (String specifier : siteSpecifiers) {
            TestSite site = s_sites.get(key(specifier));
            if (site != null) {
                result.add(site);
            }
        }
        return result;
    }

    private String key(String siteSpecifier) {
        return m_universe + "/" + m_pod + "/" + siteSpecifier;
    }

    private static List<TestUser> usersFromServerTestConfig() {
        List<TestUser> users = new ArrayList<>();
        for (User user : ServerTestConfig.getInstance().getUsers()) {
            String friendlyName = user.getFriendlyName() == null ? user.getName() : user.getFriendlyName();
            int space = friendlyName.indexOf(' ');
            String firstname = space < 0 ? friendlyName : friendlyName.substring(0, space);
            String lastname = space < 0 ? "" : friendlyName.substring(space + 1);
            users.add(new TestUser(firstname, lastname, user.getEmail(), user.getPassword(), toRole(user)));
        }
        return users;
    }

    private static Role toRole(User user) {
        if (user.getRole() == null) {
            return Role.Viewer;
        }
        switch (user.getRole()) {
            case SystemAdmin:
                return Role.ServerAdministrator;
            case SiteAdmin:
                return Role.SiteAdministratorCreator;
            case ProjectLeader:
                return Role.Creator;
            case PublisherOnly:
                return Role.ExplorerCanPublish;
            case User:
                return Role.Explorer;
            default:
                return Role.Viewer;
        }
    }

    public static class Builder {
        private final String m_universe;
        private final String m_pod;

        public Builder(String universe, String pod) {
            m_universe = universe;
            m_pod = pod;
        }

        public OnlineAutomationSiteManagementClient build() {
            return new OnlineAutomationSiteManagementClient(m_universe, m_pod);
        }
    }
}

// Replacement for the maker's outside test library, which is not available here:
// stand-in for the hosted site-provisioning service; keeps the sites it "creates" in memory,
// each with one user per user configured in ServerTestConfig, and has them provisioned through
// the service's provisioning call (see createSitesAndUsers).
package com.elverel.test.online.site.client;

import com.elverel.test.online.model.TestSite;
import com.elverel.test.online.model.TestUser;
import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.User;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.domain.user.Role;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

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
     * list. Throws IllegalStateException when that site exists already. The site and its users
     * are provisioned by POST {service}/site-management/sites, {"name", "users":[{"email",
     * "firstname", "lastname", "password", "role"}]}; the service is the system property
     * online.site.management.uri, by default the configured server.
     */
    public List<TestSite> createSitesAndUsers(String siteSpecifier) {
        TestSite site = new TestSite(siteSpecifier, usersFromServerTestConfig());
        if (s_sites.putIfAbsent(key(siteSpecifier), site) != null) {
            throw new IllegalStateException("Site already exists: " + siteSpecifier);
        }
        try {
            provision(site);
        } catch (Exception e) {
            s_sites.remove(key(siteSpecifier));
            throw new IllegalStateException("Could not provision site " + siteSpecifier, e);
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

    private static void provision(TestSite site) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode body = mapper.createObjectNode().put("name", site.getName());
        ArrayNode users = body.putArray("users");
        for (TestUser user : site.getUsers()) {
            users.addObject().put("email", user.getEmail()).put("firstname", user.getFirstname())
                    .put("lastname", user.getLastname()).put("password", user.getPassword())
                    .put("role", user.getRole().name());
        }
        String service = System.getProperty("online.site.management.uri", ServerTestConfig.getInstance().getHostUri());
        TabHttpResponse response = TabHttpRequest.post(service + "/site-management/sites", null,
                new StringEntity(mapper.writeValueAsString(body), ContentType.APPLICATION_JSON));
        if (response.getResponseCodeInt() != 201) {
            throw new IllegalStateException("Provisioning answered " + response.getResponseCodeInt() + ": " + response.getContent());
        }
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

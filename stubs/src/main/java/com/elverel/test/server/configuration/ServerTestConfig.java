// Replacement for the maker's outside test library, which is not available here:
// singleton holding the configuration of the server under test, read once from YAML.
package com.elverel.test.server.configuration;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Loaded from the file or class-path resource named by the system property
 * {@code server.test.config}, by default the class-path resource {@code ServerTestConfig.yaml}.
 */
public class ServerTestConfig extends AbstractConfig {

    private static final String CONFIG_PROPERTY = "server.test.config";
    private static final String DEFAULT_CONFIG = "ServerTestConfig.yaml";

    private static ServerTestConfig s_instance;

    private String hostUri;
    private String host;
    private String scheme;
    private Integer port;
    private String envName;
    private String envSku;
    private ArrayList<User> users = new ArrayList<>();
    private List<Site> sites = new ArrayList<>();
    private DatabaseConnection database;
    private List<SolrInstance> solrInstances = new ArrayList<>();
    private Integer solrTimeoutMilliseconds;
    private Boolean solrCoreQueriesEnabled;

    private ServerTestConfig() {
    }

    public static synchronized ServerTestConfig getInstance() {
        if (s_instance == null) {
            String path = System.getProperty(CONFIG_PROPERTY, DEFAULT_CONFIG);
            try {
                s_instance = loadConfiguration(path, ServerTestConfig.class);
            } catch (FileNotFoundException e) {
                throw new ConfigurationException(e);
            }
        }
        return s_instance;
    }

    public static Logger getLogger(Class<?> type) {
        return Logger.getLogger(type);
    }

    /** The configured hostUri, or scheme://host:port built from the parts. */
    public String getHostUri() {
        if (hostUri != null && !hostUri.isEmpty()) {
            return hostUri;
        }
        String uri = (scheme == null ? "http" : scheme) + "://" + host;
        return port == null ? uri : uri + ":" + port;
    }

    public void setHostUri(String hostUri) { this.hostUri = hostUri; }

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }

    public String getScheme() { return scheme; }
    public void setScheme(String scheme) { this.scheme = scheme; }

    public Integer getPort() { return port; }
    public void setPort(Integer port) { this.port = port; }

    public String getEnvName() { return envName; }
    public void setEnvName(String envName) { this.envName = envName; }

    public String getEnvSku() { return envSku; }
    public void setEnvSku(String envSku) { this.envSku = envSku; }

    public ArrayList<User> getUsers() { return users; }
    public void setUsers(ArrayList<User> users) { this.users = users == null ? new ArrayList<>() : users; }

    public List<User> getUsersByRole(UserRole role) {
        List<User> result = new ArrayList<>();
        for (User user : users) {
            if (user.getRole() == role) {
                result.add(user);
            }
        }
        return result;
    }

    /** The configured user with this name (ignoring case), or null. */
    public User getUserByName(String name) {
        for (User user : users) {
            if (user.getName() != null && user.getName().equalsIgnoreCase(name)) {
                return user;
            }
        }
        return null;
    }

    public List<Site> getSites() { return sites; }
    public void setSites(List<Site> sites) { this.sites = sites == null ? new ArrayList<>() : sites; }

    public DatabaseConnection getDatabase() { return database; }
    public void setDatabase(DatabaseConnection database) { this.database = database; }

    public List<SolrInstance> getSolrInstances() { return solrInstances; }
    public void setSolrInstances(List<SolrInstance> solrInstances) {
        this.solrInstances = solrInstances == null ? new ArrayList<>() : solrInstances;
    }

    public Integer getSolrTimeoutMilliseconds() { return solrTimeoutMilliseconds; }
    public void setSolrTimeoutMilliseconds(Integer solrTimeoutMilliseconds) { this.solrTimeoutMilliseconds = solrTimeoutMilliseconds; }

    public Boolean getSolrCoreQueriesEnabled() { return solrCoreQueriesEnabled; }
    public void setSolrCoreQueriesEnabled(Boolean solrCoreQueriesEnabled) { this.solrCoreQueriesEnabled = solrCoreQueriesEnabled; }
}

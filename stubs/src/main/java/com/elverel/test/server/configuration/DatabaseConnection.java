// Replacement for the maker's outside test library, which is not available here:
// connection settings of the server's repository database, as configured in ServerTestConfig.yaml.
package com.elverel.test.server.configuration;

public class DatabaseConnection {
    private String serverName;
    private Integer port;
    private String databaseName;
    private String userName;
    private String password;
    private String connectionString;

    public DatabaseConnection() {
    }

    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }

    public Integer getPort() { return port; }
    public void setPort(Integer port) { this.port = port; }

    public String getDatabaseName() { return databaseName; }
    public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    /** May hold two %s, for the server name and the port. */
    public String getConnectionString() { return connectionString; }
    public void setConnectionString(String connectionString) { this.connectionString = connectionString; }
}

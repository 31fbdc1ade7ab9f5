// Replacement for the maker's outside test library, which is not available here:
// a test user as configured in ServerTestConfig.yaml.
package com.elverel.test.server.configuration;

public class User {
    private String name;
    private String password;
    private String email;
    private String friendlyName;
    private UserRole role;
    private String site;

    public User() {
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getFriendlyName() { return friendlyName; }
    public void setFriendlyName(String friendlyName) { this.friendlyName = friendlyName; }

    public UserRole getRole() { return role; }
    public void setRole(UserRole role) { this.role = role; }

    public String getSite() { return site; }
    public void setSite(String site) { this.site = site; }

    @Override
    public String toString() {
        return "User[" + name + ", " + role + "]";
    }
}

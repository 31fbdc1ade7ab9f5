// Replacement for the maker's outside test library, which is not available here:
// a user of a provisioned hosted test site.
package com.elverel.test.online.model;

import com.elverel.domain.user.Role;

public class TestUser {
    private final String m_firstname;
    private final String m_lastname;
    private final String m_email;
    private final String m_password;
    private final Role m_role;

    public TestUser(String firstname, String lastname, String email, String password, Role role) {
        m_firstname = firstname;
        m_lastname = lastname;
        m_email = email;
        m_password = password;
        m_role = role;
    }

    public String getFirstname() { return m_firstname; }
    public String getLastname() { return m_lastname; }
    public String getEmail() { return m_email; }
    public String getPassword() { return m_password; }
    public Role getRole() { return m_role; }
}

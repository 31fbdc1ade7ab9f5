// Replacement for the maker's outside test library, which is not available here:
// a provisioned hosted test site with its users.
package com.elverel.test.online.model;

import java.util.Collections;
import java.util.List;

public class TestSite {
    private final String m_name;
    private final List<TestUser> m_users;

    public TestSite(String name, List<TestUser> users) {
        m_name = name;
        m_users = Collections.unmodifiableList(users);
    }

    public String getName() {
        return m_name;
    }

    public List<TestUser> getUsers() {
        return m_users;
    }
}

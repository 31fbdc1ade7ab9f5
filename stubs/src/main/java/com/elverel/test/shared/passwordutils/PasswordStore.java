// Replacement for the maker's outside test library, which is not available here:
// stand-in for the secret store: answers with the password configured in ServerTestConfig.
package com.elverel.test.shared.passwordutils;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.User;

public final class PasswordStore {

    private PasswordStore() {
    }

    /** The password of the configured user with this name, or null when there is none. */
    public static String getUserPassword(String userName) {
        User user = ServerTestConfig.getInstance().getUserByName(userName);
        return user == null ? null : user.getPassword();
    }
}

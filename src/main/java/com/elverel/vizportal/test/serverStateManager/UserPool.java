/*
 * Maps each constant to a user config by its ordinal position: admins and ordinary users are taken
 * by index from ServerTestConfig's role lists, GUEST is built in code, and SLAP_USER is looked up
 * by name. The order of the constants therefore matters; inserting or reordering one changes which
 * config each constant returns.
 */
package com.elverel.vizportal.test.serverStateManager;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.User;
import com.elverel.test.server.configuration.UserRole;

/***
 * The enum UserPool maps server automation config file user objects to enum values
 */
public enum UserPool {
    DEFAULT,
    LOCAL_ADMIN,
    USER1,
    USER2,
    USER3,
    USER4,
    USER5,
    USER6,
    USER7,
    GUEST,
    /**
     * Of all constants, only this one carries a username, and getUserConfig uses it as the lookup
     * key.
     */
    SLAP_USER("svc_test_wrkgrp_slap");

    private String m_username = null;

    UserPool() {
    }

    UserPool(String username) {
        m_username = username;
    }

    /**
     * Ordinals 0 and 1 take the first and second SystemAdmin. Ordinals 2 to 8 take User-role index
     * ordinal minus 2; USER3, ordinal 4, gets index 2. GUEST builds a new object on every call.
     */
    public com.elverel.test.server.configuration.User getUserConfig() {
        if (this.ordinal() == 0) {
            return ServerTestConfig.getInstance().getUsersByRole(UserRole.SystemAdmin).get(0);
        }
        if (this.ordinal() == 1) {
            return ServerTestConfig.getInstance().getUsersByRole(UserRole.SystemAdmin).get(1);
        } else if (this.ordinal() <= 8) {
            return ServerTestConfig.getInstance().getUsersByRole(UserRole.User).get(this.ordinal() - 2);
        } else if (this.ordinal() == 9) {
            User guestUser = new com.elverel.test.server.configuration.User();
            guestUser.setFriendlyName("Guest");
            guestUser.setName("guest");
            guestUser.setRole(UserRole.User);
            return guestUser;
        } else {
            if (m_username != null) {
                User userToReturn = ServerTestConfig.getInstance().getUserByName(m_username);
                if (userToReturn != null) {
                    return userToReturn;
                }
            }
            throw new IllegalStateException("User is not defined in user pool");
        }
    }

    public UserManager getUserManager() {
        return new UserManager(this);
    }

    /**
     * For GUEST, this clears the site on a freshly built object, so nothing persists.
     */
    public void resetSite() {
        getUserConfig().setSite(null);
    }

}

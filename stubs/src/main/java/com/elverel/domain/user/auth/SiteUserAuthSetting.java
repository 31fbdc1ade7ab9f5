// Replacement for the maker's outside test library, which is not available here:
// how a site user authenticates.
package com.elverel.domain.user.auth;

public enum SiteUserAuthSetting {
    ServerDefault,
    SAML
}

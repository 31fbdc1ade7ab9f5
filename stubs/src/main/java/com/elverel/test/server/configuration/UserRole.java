// Replacement for the maker's outside test library, which is not available here:
// role a configured test user has on the server under test.
package com.elverel.test.server.configuration;

public enum UserRole {
    SystemAdmin,
    SiteAdmin,
    ProjectLeader,
    PublisherOnly,
    User,
    BasicUser
}

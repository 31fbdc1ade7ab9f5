// Replacement for the maker's outside test library, which is not available here:
// site role of a user of a hosted (online) test site.
package com.elverel.domain.user;

public enum Role {
    Creator,
    Explorer,
    ExplorerCanPublish,
    SiteAdministratorCreator,
    SiteAdministratorExplorer,
    ServerAdministrator,
    SupportUser,
    Viewer,
    Unlicensed,
    Guest
}

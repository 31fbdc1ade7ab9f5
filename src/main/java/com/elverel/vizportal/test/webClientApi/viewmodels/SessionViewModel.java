/*
 * Bundles the current session's server info, user, site and restricted-ticket flag into one
 * Jackson-bound response that also carries the inherited error list.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SessionViewModel extends ErrorListViewModel
{
    @JsonProperty(JsonFieldNames.SERVER) public ServerInfoViewModel server;
    @JsonProperty(JsonFieldNames.USER) public SessionUserViewModel user;
    @JsonProperty(JsonFieldNames.SITE) public Site site;
    /**
     * Unlike most keys in these models, the JSON key here keeps the "is" prefix,
     * "isRestrictedTrustedTicketSession".
     */
    @JsonProperty(JsonFieldNames.RESTRICTED_TRUSTED_TICKET_SESSION) public Boolean isRestrictedTrustedTicketSession;

    public static class JsonFieldNames
    {
        public static final String SERVER = "server";
        public static final String USER = "user";
        public static final String SITE = "site";
        public static final String RESTRICTED_TRUSTED_TICKET_SESSION = "isRestrictedTrustedTicketSession";
    }

    /**
     * Needed so Jackson can instantiate the model before populating fields.
     */
    public SessionViewModel()
    {

    }

    /**
     * Assigns each argument straight to its field, keeping the caller's references as they are.
     */
    public SessionViewModel(ServerInfoViewModel server, SessionUserViewModel user, Site site, Boolean isRestrictedTrustedTicketSession)
    {
        this.isRestrictedTrustedTicketSession = isRestrictedTrustedTicketSession;
        this.site = site;
        this.server = server;
        this.user = user;
    }
}

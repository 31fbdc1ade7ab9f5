/*
 * Adds session-specific user details, such as language, locale, start page, display mode and site
 * count, on top of the fields inherited from UserViewModel, each bound to the key in the nested
 * constants.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SessionUserViewModel extends UserViewModel
{
    @JsonProperty(JsonFieldNames.LANGUAGE) public String language;
    @JsonProperty(JsonFieldNames.AUTH_ID) public String authId;
    /**
     * Boxed, so a missing key leaves null rather than false.
     */
    @JsonProperty(JsonFieldNames.CAN_MANAGE_USERS) public Boolean canManageUsers;
    /**
     * Integer rather than int, so an absent count stays null instead of reading as zero sites.
     */
    @JsonProperty(JsonFieldNames.NUMBER_OF_SITES) public Integer numberOfSites;
    @JsonProperty(JsonFieldNames.LOCALE) public String locale;
    @JsonProperty(JsonFieldNames.START_PAGE) public String startPage;
    @JsonProperty(JsonFieldNames.DISPLAY_MODE) public String displayMode;

    public static class JsonFieldNames
    {
        public static final String LANGUAGE = "language";
        public static final String AUTH_ID = "authId";
        public static final String CAN_MANAGE_USERS = "canManageUsers";
        public static final String NUMBER_OF_SITES = "numberOfSites";
        public static final String LOCALE = "locale";
        public static final String START_PAGE = "startPage";
        public static final String DISPLAY_MODE = "displayMode";
    }
}

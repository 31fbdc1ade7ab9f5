/*
 * Jackson fills the four settings from the keys in JsonFieldNames, alongside the fields that
 * ErrorListViewModel reads, so a reply's errors and settings land in one object.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A user's profile settings, as answered by getUserSettings.
 */
public class UserSettingsViewModel extends ErrorListViewModel {
    public static class JsonFieldNames {
        public static final String EMAIL = "email";
        public static final String LANGUAGE = "language";
        public static final String LOCALE = "locale";
        public static final String START_PAGE = "startPage";
    }

    /**
     * All four are strings; an absent key leaves its field null.
     */
    @JsonProperty(JsonFieldNames.EMAIL) public String email;
    @JsonProperty(JsonFieldNames.LANGUAGE) public String language;
    @JsonProperty(JsonFieldNames.LOCALE) public String locale;
    @JsonProperty(JsonFieldNames.START_PAGE) public String startPage;
}

/*
 * Holds the server-wide settings block that Jackson binds from JSON, with each public field tied
 * to its key through the constants in the nested holder class. The flags are boxed Booleans and
 * the schedule frequency is a nested view model, so any key missing from the payload leaves its
 * field null.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerSettingsInfo
{
    /**
     * Boxed so that an absent key stays null and can be told apart from an explicit false, which a
     * primitive boolean could not do.
     */
    @JsonProperty(JsonFieldNames.EMBEDDED_CREDENTIALS_ENABLED) public Boolean isEmbeddedCredentialsEnabled;
    @JsonProperty(JsonFieldNames.SCHEDULING_ENABLED) public Boolean isSchedulingEnabled;
    @JsonProperty(JsonFieldNames.SAVED_PASSWORDS_ENABLED) public Boolean isSavedPasswordsEnabled;
    @JsonProperty(JsonFieldNames.SAVED_ACCESS_TOKENS_ENABLED) public Boolean isSavedAccessTokensEnabled;
    @JsonProperty(JsonFieldNames.GUEST_ENABLED) public Boolean isGuestEnabled;
    @JsonProperty(JsonFieldNames.REFRESH_TOKEN_ENABLED) public Boolean isRefreshTokenEnabled;
    @JsonProperty(JsonFieldNames.SCHEDULED_ACTIVE_DIRECTORY_SYNY_ENABLED) public Boolean isScheduledActiveDirectorySyncEnabled;

    @JsonProperty(JsonFieldNames.DEFAULT_START_PAGE) public String defaultStartPage;
    @JsonProperty(JsonFieldNames.DEFAULT_LANGUAGE) public String defaultLanguage;
    @JsonProperty(JsonFieldNames.DEFAULT_LOCALE) public String defaultLocale;

    /**
     * Bound as a nested object through ScheduleFrequencyViewModel's own mapping, not as a plain
     * string.
     */
    @JsonProperty(JsonFieldNames.ACTIVE_DIRECTORY_SYNC_SCHEDULE_FREQUENCY) public ScheduleFrequencyViewModel activeDirectorySyncScheduleFrequency;

    /**
     * Annotation values must be compile-time constants, so the wire keys live here; editing a
     * string renames the JSON key for both reading and writing.
     */
    public static class JsonFieldNames
    {
        public static final String EMBEDDED_CREDENTIALS_ENABLED = "embeddedCredentialsEnabled";
        public static final String SCHEDULING_ENABLED = "schedulingEnabled";
        public static final String SAVED_PASSWORDS_ENABLED = "savedPasswordsEnabled";
        public static final String SAVED_ACCESS_TOKENS_ENABLED = "savedAccessTokensEnabled";
        /**
         * The constant name and the Java field name differ in spelling, but the key string itself
         * is what Jackson matches.
         */
        public static final String SCHEDULED_ACTIVE_DIRECTORY_SYNY_ENABLED = "scheduledActiveDirectorySyncEnabled";
        public static final String GUEST_ENABLED = "guestEnabled";
        public static final String REFRESH_TOKEN_ENABLED = "refreshTokenEnabled";
        public static final String DEFAULT_START_PAGE = "defaultStartPage";
        public static final String DEFAULT_LANGUAGE = "defaultLanguage";
        public static final String DEFAULT_LOCALE = "defaultLocale";
        public static final String ACTIVE_DIRECTORY_SYNC_SCHEDULE_FREQUENCY = "activeDirectorySyncScheduleFrequency";
    }
}

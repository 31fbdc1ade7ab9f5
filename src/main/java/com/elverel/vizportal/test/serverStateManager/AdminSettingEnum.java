package com.elverel.vizportal.test.serverStateManager;

/**
 * Names of admin settings, so callers can use an enum value
 * (e.g. AdminSettingEnum.DEFAULT_LANGUAGE) instead of a string-typed literal.
 */
public enum AdminSettingEnum {

    EMBEDDED_CREDENTIAL("embeddedCredentialsEnabled"),

    SCHEDULING("schedulingEnabled"),

    SAVED_PASSWORD("savedPasswordsEnabled"),

    SAVED_ACCESS_TOKEN("savedAccessTokensEnabled"),

    SCHEDULED_ACTIVE_DIRECTORY_SYNC_ENABLED("scheduledActiveDirectorySyncEnabled"),

    GUEST_ACCESS("guestEnabled"),

    CONNECTED_DEVICE("refreshTokensEnabled"),

    /**
     * This key differs from CONNECTED_DEVICE's key only by the singular "Token", so the two
     * constants name separate settings.
     */
    CONNECTED_DEVICE_ENABLED("refreshTokenEnabled"),

    DEFAULT_LANGUAGE("defaultLanguage"),

    DEFAULT_LOCALE("defaultLocale"),

    LINKED_TASK_SCHEDULING("linkedTaskSchedulingEnabled");

    private final String m_name;

    AdminSettingEnum(String value) {
        m_name = value;
    }
    /**
     * Returns the setting key, so string concatenation and String.format produce the key, not the
     * constant name.
     */
    @Override
    public String toString() {
        return m_name;
    }
}

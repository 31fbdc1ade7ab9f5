package com.elverel.vizportal.test.serverStateManager;

/**
 * Enumeration of locales which can be supplied with their api LocaleID and display name.
 * 
 */
public enum LocaleEnum {

    /**
     * A null api name means fromString never matches this entry, so it serves only as the no-match
     * result.
     */
    UNSPECIFIED("Unspecified", null), //
    ENGLISH_US("English (United States)", "en_US"), //
    ENGLISH_GB("English (United Kingdom)", "en_GB"), //
    CHINESE_CN("Chinese (China)", "zh_CN"), //
    CHINESE_TW("Chinese (Taiwan)", "zh_TW"), //
    GERMAN_DE("German (Germany)", "de_DE"), //
    SPANISH_ES("Spanish (Spain)", "es_ES"), //
    JAPANESE_JP("Japanese (Japan)", "ja_JP"), //
    KOREAN_KO("Korean (South Korea)", "ko_KR"), //
    PORTUGUESE_BR("Portuguese (Brazil)", "pt_BR"), //
    FRENCH_FR("French (France)", "fr_FR"), //
    ITALIAN_IT("Italian (Italy)", "it_IT"), //
    RUSSIAN_RU("Russian", "ru_RU"), //
    ;

    private final String m_displayName;
    private final String m_apiName;

    private LocaleEnum(String displayName, String apiName) {
        m_displayName = displayName;
        m_apiName = apiName;
    }

    /**
     * @return returns the display name of the locale
     */
    public String displayName() {
        return m_displayName;
    }

    /**
     * @return returns the api name of the locale
     */
    public String apiName() {
        return m_apiName;
    }

    /**
     * Exact match, ignoring case. A null argument throws NullPointerException; unknown values give
     * UNSPECIFIED.
     */
    public static LocaleEnum fromString(String from) {
        for (LocaleEnum locale : values()) {
            if (from.equalsIgnoreCase(locale.apiName()))
                return locale;
        }
        return UNSPECIFIED;
    }

    /**
     * Use this method to verify if the supplied language string exists in the current Enum.
     * Usually called with a string like en_GB or de_DE
     * First exact matches are attempted (en_GB = en_GB) then less accurate matches are attempted (en_GB != en_US)
     * 
     * @param language - The details should be in the form language_country.
     * 
     * @return LocaleEnum associated with a specific language, if no match can be made null
     *         is returned.
     */
    public static LocaleEnum getFromLanguageString(String language) {
        if (language == null)
            return null;
        // First try to find an exact match of the language
        LocaleEnum langMatch = LocaleEnum.fromString(language);
        if (langMatch != UNSPECIFIED)
            return langMatch;

        // The fallback applies only to input with exactly one underscore. It matches on the
        // country part, not the language. For example, "es_US" gives ENGLISH_US, and "fr_CA" gives
        // null. Country parts are distinct here, so at most one entry matches.
        String[] langArray = language.split("_");
        if (langArray.length == 2) {
            // Trying to find something close
            for (LocaleEnum langFallback : LocaleEnum.values()) {
                if (langFallback.m_apiName != null && langFallback.m_apiName.split("_").length == 2
                        && langFallback.m_apiName.split("_")[1].equalsIgnoreCase(langArray[1]))
                    // If the second language parts match then we select that
                    return langFallback;
            }
        }
        // Returns null here, unlike fromString, which returns UNSPECIFIED.
        return null;
    }
}

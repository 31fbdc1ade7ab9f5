package com.elverel.vizportal.test.serverStateManager;

/**
 * Enumeration of languages which can be supplied with their api languageID and display name.
 * 
 */
public enum LanguageEnum {

    /**
     * A null api name means fromString never matches this entry, so it serves only as the no-match
     * result.
     */
    UNSPECIFIED("Unspecified", null), //
    ENGLISH("English (United States)", "en"), //
    ENGLISHGREATBRITAIN("English (United Kingdom)", "en_GB"), //
    FRENCH("Français", "fr"), //
    CHINESE("简体中文", "zh"), //
    TRADITIONALCHINESE("繁體中文", "zh_TW"), //
    GERMAN("Deutsch", "de"), //
    ITALIAN("Italiano", "it"), //
    SPANISH("Español", "es"), //
    PORTUGUESE("Português", "pt"), //
    JAPANESE("日本語", "ja"), //
    KOREAN("한국어", "ko")
    ;

    private final String m_displayName;
    private final String m_apiName;

    private LanguageEnum(String displayName, String apiName) {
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
     * Exact match, ignoring case. A null argument throws NullPointerException. Unknown values give
     * UNSPECIFIED; for example, "de_DE" gives UNSPECIFIED.
     */
    public static LanguageEnum fromString(String from) {
        for (LanguageEnum lang : values()) {
            if (from.equalsIgnoreCase(lang.apiName()))
                return lang;
        }
        return UNSPECIFIED;
    }

    /**
     * Use this method to verify if the supplied language string exists in the current Enum.
     * Usually called with a string like en_GB or de_DE
     * First exact matches are attempted (en = en) then less accurate matches are attempted (en
     * != ... || en != en_GB)
	 *
     * @param language - The details should be in the form language_country.
     * 
     * @return LanguageEnum associated with a specific language, if no match can be made
     * null is returned.
     */
    public static LanguageEnum getFromLanguageString(String language) {
        if (language == null)
            return null;
        // First try to find an exact match of the language
        LanguageEnum langMatch = LanguageEnum.fromString(language);
        if (langMatch != UNSPECIFIED)
            return langMatch;
        // Trying to find something close
        for (LanguageEnum langFallback : LanguageEnum.values()) {
            // Matches on the first two characters. en_GB and zh_TW are skipped, so "en_US" gives
            // ENGLISH and "zh_CN" gives CHINESE; "pt_BR" gives PORTUGUESE. Input shorter than two
            // characters throws StringIndexOutOfBoundsException.
            if (langFallback.m_apiName != null && !langFallback.m_apiName.equals("en_GB") && !langFallback.m_apiName.equals("zh_TW")
                    && langFallback.m_apiName.substring(0, 2).equalsIgnoreCase(language.substring(0, 2)))
            // If the first language parts match then we select that
                return langFallback;
        }
        // Returns null here, unlike fromString, which returns UNSPECIFIED.
        return null;
    }
}

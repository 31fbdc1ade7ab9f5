/*
 * Carries the settings a client can read before signing in, such as language, locale, guest
 * access, authentication type and branding, bound by Jackson from keys named in the nested
 * constants class.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerSettingsUnauthenticatedViewModel extends ViewModel
{
    @JsonProperty(JsonFieldNames.DEFAULT_LANGUAGE) public String defaultLanguage;
    @JsonProperty(JsonFieldNames.DEFAULT_LOCALE) public String defaultLocale;
    /**
     * Primitive, so a payload without this key yields false rather than null, unlike the boxed
     * flags in ServerSettingsInfo.
     */
    @JsonProperty(JsonFieldNames.GUEST_ENABLED) public boolean guestEnabled;
    @JsonProperty(JsonFieldNames.PRODUCT) public String product;
    @JsonProperty(JsonFieldNames.AUTHENTICATION_TYPE) public ServerAuthenticationType authenticationType;
    @JsonProperty(JsonFieldNames.DOMAIN_FAMILY) public String domainFamily;
    @JsonProperty(JsonFieldNames.CUSTOMIZATION) public ServerCustomizationInfo customization;
    /**
     * Kept as the raw string from the payload; no date parsing happens here.
     */
    @JsonProperty(JsonFieldNames.LICENSE_EXPIRATION_DATE) public String licenseExpirationDate;
    @JsonProperty(JsonFieldNames.PRELOGIN_CUSTOMIZATION) public PreloginCustomization preloginCustomization;
    /**
     * Boxed, so it stays null when the key is absent.
     */
    @JsonProperty(JsonFieldNames.WG_ENABLED) public Boolean isWgEnabled;

    public static class JsonFieldNames
    {
        public static final String DEFAULT_LANGUAGE = "defaultLanguage";
        public static final String DEFAULT_LOCALE = "defaultLocale";
        public static final String GUEST_ENABLED = "guestEnabled";
        public static final String PRODUCT = "product";
        public static final String AUTHENTICATION_TYPE = "authenticationType";
        public static final String CUSTOMIZATION = "customization";
        public static final String DOMAIN_FAMILY = "domainFamily";
        public static final String LICENSE_EXPIRATION_DATE = "licenseExpirationDate";
        public static final String PRELOGIN_CUSTOMIZATION = "preloginCustomization";
        public static final String WG_ENABLED = "wgEnabled";
    }
}

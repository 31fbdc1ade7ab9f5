/*
 * Maps a block of branding settings to and from JSON: whether a custom logo is used, its path,
 * width, height and link, and a server name. Each field takes its key from the nested
 * JsonFieldNames constants, which are compile-time constants as annotation values require.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CustomizationViewModel {

    public static class JsonFieldNames {
        public static final String USE_CUSTOM_LOGO = "useCustomLogo";
        public static final String CUSTOM_LOGO_PATH = "customLogoPath";
        public static final String CUSTOM_LOGO_WIDTH = "customLogoWidth";
        public static final String CUSTOM_LOGO_HEIGHT = "customLogoHeight";
        public static final String CUSTOM_LOGO_LINK = "customLogoLink";
        public static final String SERVER_NAME = "serverName";
    }

    /**
     * useCustomLogo is a primitive, so a missing key leaves it false. The Integer width and height
     * stay null when absent.
     */
    @JsonProperty(JsonFieldNames.USE_CUSTOM_LOGO)
    public boolean useCustomLogo;

    @JsonProperty(JsonFieldNames.CUSTOM_LOGO_PATH)
    public String customLogoPath;

    @JsonProperty(JsonFieldNames.CUSTOM_LOGO_WIDTH)
    public Integer customLogoWidth;

    @JsonProperty(JsonFieldNames.CUSTOM_LOGO_HEIGHT)
    public Integer customLogoHeight;

    @JsonProperty(JsonFieldNames.CUSTOM_LOGO_LINK)
    public String customLogoLink;

    @JsonProperty(JsonFieldNames.SERVER_NAME)
    public String serverName;
}

package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class is a POJO used to mirror a JSON view of the prelogin customization response.
 */
public class PreloginCustomization {
    //<editor-fold desc="property declarations">
    @JsonProperty(value = JsonFieldNames.PRELOGIN_NOTIFICATION_IMG_LINK)
    public String preloginNotificationImgLink;

    @JsonProperty(value = JsonFieldNames.RESET_PASSWORD_URL)
    public String resetPasswordUrl;
    /**
     * preloginNotificationImgLink and preloginNotificationImgUrl are distinct keys, and setting
     * one does not fill the other. All three are plain strings with no format check.
     */
    @JsonProperty(value = JsonFieldNames.PRELOGIN_NOTIFICATION_IMG_URL)
    public String preloginNotificationImgUrl;
    //</editor-fold>

    //<editor-fold desc="json field names">
    public static class JsonFieldNames {
        public static final String PRELOGIN_NOTIFICATION_IMG_LINK = "preloginNotificationImgLink";
        public static final String RESET_PASSWORD_URL = "resetPasswordUrl";
        public static final String PRELOGIN_NOTIFICATION_IMG_URL = "preloginNotificationImgUrl";
    }
    //</editor-fold>
}

/*
 * Models a single notification setting as JSON: which channel it applies to, which bucket id, and
 * whether it is enabled.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.elverel.vizportal.test.webClientApi.viewmodels.ViewModel;

public class UserNotificationSettingViewModel extends ViewModel {

    public static enum Channel {
        EMAIL("email"),
        IN_APP("in_app"),
        SLACK("slack");

        private String m_name;

        Channel(String name) {
            m_name = name;
        }

        @JsonValue
        public String getName() {
            return m_name;
        }
    }


    public static class JsonFieldNames {
        public static final String CHANNEL = "channel";
        public static final String ENABLED = "enabled";
        public static final String BUCKET = "notificationBucket";
    }

    /**
     * JSON keys come from JsonFieldNames, so the m_ field names never appear on the wire;
     * m_bucket, for example, is written as "notificationBucket".
     */
    @JsonProperty(JsonFieldNames.CHANNEL)
    public Channel m_channel;

    @JsonProperty(JsonFieldNames.BUCKET)
    public String m_bucket;

    @JsonProperty(JsonFieldNames.ENABLED)
    public boolean m_enabled;

    public UserNotificationSettingViewModel(){}

    public UserNotificationSettingViewModel(Channel channel, String bucket, boolean enabled) {

        m_channel = channel;
        m_bucket = bucket;
        m_enabled = enabled;
    }
}

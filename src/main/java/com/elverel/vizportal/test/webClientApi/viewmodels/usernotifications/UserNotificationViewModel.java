/*
 * Models a single user notification as JSON, with an id, a type, a free-form content map, two
 * timestamps, a read flag, target and error info, and sender details. Each public field is bound
 * to a key from JsonFieldNames, while ContentField names the keys looked up inside the content
 * map. The no-argument constructor lets Jackson create an instance before it fills the fields, and
 * the full constructor just assigns every argument.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorInfo;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.TargetInfo;

import java.util.Date;
import java.util.Map;

public class UserNotificationViewModel extends ErrorListViewModel {
    /**
     * These are keys inside the content map and are used by ContentField; the profile image key
     * has the same text as the top-level profileImageId JSON key.
     */
    private final static String TAG_PROFILE_IMAGE_ID = "profileImageId";
    private final static String TAG_CONTENT = "content";

    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String CONTENT = "content";
        public static final String CREATION_TIME = "creationTime";
        public static final String READ = "read";
        public static final String TARGET_INFO = "targetInfo";
        public static final String ERROR_INFO = "errorInfo";
        public static final String EVENT_TIME = "eventTime";
        public static final String PROFILE_IMAGE_ID = "profileImageId";
        public static final String SENDER_DISPLAY_NAME = "senderDisplayName";
    }

    @JsonProperty(JsonFieldNames.ID)
    public String id;
    @JsonProperty(JsonFieldNames.TYPE)
    public String type;
    @JsonProperty(JsonFieldNames.CONTENT)
    public Map<String, Object> content;
    @JsonProperty(JsonFieldNames.CREATION_TIME)
    public Date creationTime;
    @JsonProperty(JsonFieldNames.READ)
    public boolean read;
    @JsonProperty(JsonFieldNames.TARGET_INFO)
    public TargetInfo targetInfo;
    @JsonProperty(JsonFieldNames.ERROR_INFO)
    public ErrorInfo errorInfo;
    @JsonProperty(JsonFieldNames.EVENT_TIME)
    public Date eventTime;
    @JsonProperty(JsonFieldNames.PROFILE_IMAGE_ID)
    public String profileImageId;
    @JsonProperty(JsonFieldNames.SENDER_DISPLAY_NAME)
    public String senderDisplayName;

    /**
     * toString returns the map key, so ContentField.ProfileImageUrl.toString() gives
     * "profileImageId". Look up content through toString or string concatenation, not through
     * name(), which would give the constant name instead.
     */
    public enum ContentField {
        ProfileImageUrl(TAG_PROFILE_IMAGE_ID),
        Content(TAG_CONTENT);

        private final String m_key;

        private ContentField(String key) {
            m_key = key;
        }

        @Override
        public String toString() {
            return m_key;
        }
    }

    public UserNotificationViewModel(){}
    public UserNotificationViewModel(String id, String type,
                                     Map<String, Object> content, Date creationTime, boolean read,TargetInfo targetInfo,
                                     ErrorInfo errorInfo, Date eventTime, String profileImageId, String senderDisplayName) {
        this.id = id;
        this.type = type;
        this.content = content;
        this.creationTime = creationTime;
        this.read = read;
        this.targetInfo = targetInfo;
        this.errorInfo = errorInfo;
        this.eventTime = eventTime;
        this.profileImageId = profileImageId;
        this.senderDisplayName = senderDisplayName;
    }
}

/*
 * Reports a single flag saying whether unseen notifications exist.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UnseenUserNotificationsViewModel extends ErrorListViewModel {
    /**
     * Primitive, so a missing key reads as false and serialization always writes true or false.
     */
    @JsonProperty(JsonFieldNames.HAS_UNSEEN_NOTIFICATIONS)
    public boolean hasUnseenNotifications;

    public static class JsonFieldNames {
        public static final String HAS_UNSEEN_NOTIFICATIONS = "hasUnseenNotifications";
    }

    public UnseenUserNotificationsViewModel() {
    }

    public UnseenUserNotificationsViewModel(boolean hasUnseenNotifications) {
        this.hasUnseenNotifications = hasUnseenNotifications;
    }
}

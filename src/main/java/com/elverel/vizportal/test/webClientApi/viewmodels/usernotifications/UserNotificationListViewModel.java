/*
 * Models one page of user notifications as JSON, carrying the notification list and a next-page
 * token on top of the inherited error list.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;

import java.util.List;

public class UserNotificationListViewModel extends ErrorListViewModel {
    public static class JsonFieldNames {
        public static final String NEXT_PAGE_TOKEN = "nextPageToken";
        public static final String USER_NOTIFICATIONS = "userNotifications";
    }

    @JsonProperty(JsonFieldNames.NEXT_PAGE_TOKEN)
    public String nextPageToken;
    @JsonProperty(JsonFieldNames.USER_NOTIFICATIONS)
    public List<UserNotificationViewModel> userNotifications;

    public UserNotificationListViewModel() {}
    public UserNotificationListViewModel(String nextPageToken, List<UserNotificationViewModel> userNotifications) {
        this.nextPageToken = nextPageToken;
        this.userNotifications = userNotifications;
    }
}

package com.elverel.vizportal.test.webClientApi;

import com.elverel.vizportal.test.apiMethods.webClient.AutoWebClientAPIMethod;
import com.elverel.vizportal.test.apiMethods.webClient.DeleteNotificationForUserMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetNotificationsSettingsForServerMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetNotificationsSettingsForSiteMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetNotificationsSettingsForUserMethod;
import com.elverel.vizportal.test.apiMethods.webClient.GetUserNotificationsMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateLastSeenUserNotificationMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateNotificationReadStatusMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateNotificationSettingsForServerMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateNotificationSettingsForSiteMethod;
import com.elverel.vizportal.test.apiMethods.webClient.UpdateNotificationSettingsForUserMethod;
import com.elverel.vizportal.test.webClientApi.utils.ApiUtils;
import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.FilterParams;
import com.elverel.vizportal.test.webClientApi.viewmodels.PagingParamsWithToken;
import com.elverel.vizportal.test.webClientApi.viewmodels.UnseenUserNotificationsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications.NotificationEnabledSettingsViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications.UserNotificationListViewModel;
import com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications.UserNotificationSettingViewModel;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the parameter map for each user-notification web-client method and wraps the raw response
 * in a typed WebClientResponse. Unlike WebClientSubscriptionApi, none of these calls adds the
 * add_required_params entry, and none runs verify.
 */
public final class WebClientUserNotificationsApi {
    private static WebClientUserNotificationsApi s_webClientUserNotificationsApi; // NOPMD

    /**
     * This is the only factory, so every caller receives the same object.
     */
    public static WebClientUserNotificationsApi getInstance(){
        if (s_webClientUserNotificationsApi == null){
            s_webClientUserNotificationsApi = new WebClientUserNotificationsApi();
        }
        return s_webClientUserNotificationsApi;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private WebClientUserNotificationsApi(){
    }

    /**
     * This method call getUserNotifications method in API.
     *
     * @param page page for the notifications
     * @param filter filter for the results
     * @return UserNotificationListViewModel
     */
    public WebClientResponse<UserNotificationListViewModel> getUserNotifications(final PagingParamsWithToken page, final FilterParams filter) {
        final GetUserNotificationsMethod method = new GetUserNotificationsMethod();
        final Map<String, String> inputParams = new HashMap<>();
        // The page and filter objects go through addParamIfNotNull, not the JSON variant this
        // class uses for lists.
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.pageWithToken, page);
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.filter, filter);
        final Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, UserNotificationListViewModel.class);
    }

    /**
     * This method call deleteNotificationForUser method in API.
     *
     * @param notificationLuid notificationLuid
     * @return ErrorListViewModel
     */
    public WebClientResponse<ErrorListViewModel> deleteNotificationForUser(final String notificationLuid) {
        final DeleteNotificationForUserMethod method = new DeleteNotificationForUserMethod();
        final Map<String, String> inputParams = new HashMap<>();
        // The notification luid is sent under the generic id key, the same key
        // updateLastSeenUserNotification uses.
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.id, notificationLuid);
        final Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * This method call hasUnseenNotifications method in API.
     *
     * It has no input parameters.
     *
     * @return UnseenUserNotificationsViewModel
     */
    public WebClientResponse<UnseenUserNotificationsViewModel> hasUnseenNotifications() {
        // The only override is the method name, so the returned string alone tells this call apart
        // from any other AutoWebClientAPIMethod.
        final AutoWebClientAPIMethod method = new AutoWebClientAPIMethod() {
            @Override
            public String getMethodName() {
                return "hasUnseenNotifications";
            }
        };
        // run is called without a parameter map, as in getSettingsForUser and
        // getSettingsForServer.
        final Map<String, Object> responseMap = method.run();
        return WebClientResponse.create(responseMap, UnseenUserNotificationsViewModel.class);
    }

    /**
     * This method call the notification read status update method in API.
     *
     * @param notificationLuids list of notification ids to update
     * @param readState value to set for the notifications
     * @return ErrorListViewModel
     */
    public WebClientResponse<ErrorListViewModel> updateNotificationsReadStateForUser(final List<String> notificationLuids, final boolean readState) {
        final UpdateNotificationReadStatusMethod method = new UpdateNotificationReadStatusMethod();
        final Map<String, String> inputParams = new HashMap<>();
        // The luid list goes through the JSON variant, while the single readState flag uses the
        // plain one.
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.ids, notificationLuids);
        // readState is a primitive and is boxed here, so it is never null and the readState key is
        // always sent, false included.
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.readState, readState);
        final Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * This method call updateLastSeenUserNotification method in API.
     *
     * @param notificationLuid last notification id
     * @return ErrorListViewModel
     */
    public WebClientResponse<ErrorListViewModel> updateLastSeenUserNotification(final String notificationLuid) {
        final UpdateLastSeenUserNotificationMethod method = new UpdateLastSeenUserNotificationMethod();
        final Map<String, String> inputParams = new HashMap<>();
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.id, notificationLuid);
        final Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * This method call getSettingsForUser method in API.
     *
     * It has no input parameters.
     *
     * @return NotificationEnabledSettingsViewModel
     */
    public WebClientResponse<NotificationEnabledSettingsViewModel> getSettingsForUser() {
        final GetNotificationsSettingsForUserMethod method = new GetNotificationsSettingsForUserMethod();
        return WebClientResponse.create(method.run(), NotificationEnabledSettingsViewModel.class);
    }

    /**
     * This method call getSettingsForSite method in API.
     *
     * @param siteId id of the site to get settings
     * @return NotificationEnabledSettingsViewModel
     */
    public WebClientResponse<NotificationEnabledSettingsViewModel> getSettingsForSite(final Integer siteId) {
        final GetNotificationsSettingsForSiteMethod method = new GetNotificationsSettingsForSiteMethod();
        final Map<String, String> inputParams = new HashMap<>();
        // A null siteId is passed to addParamIfNotNull as is; this method does not reject it.
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.siteId, siteId);
        return WebClientResponse.create(method.run(inputParams), NotificationEnabledSettingsViewModel.class);
    }

    /**
     * This method call getSettingsForServer method in API.
     *
     * It has no input parameters.
     *
     * @return NotificationEnabledSettingsViewModel
     */
    public WebClientResponse<NotificationEnabledSettingsViewModel> getSettingsForServer() {
        final GetNotificationsSettingsForServerMethod method = new GetNotificationsSettingsForServerMethod();
        return WebClientResponse.create(method.run(), NotificationEnabledSettingsViewModel.class);
    }
    /**
     * This method call updateSettingsForUser method in API.
     *
     * @param settings switch values for the settings which were selected by user
     * @return ErrorListViewModel
     */
    public WebClientResponse<ErrorListViewModel> updateSettingsForUser(final List<UserNotificationSettingViewModel> settings) {
        final UpdateNotificationSettingsForUserMethod method = new UpdateNotificationSettingsForUserMethod();
        final Map<String, String> inputParams = new HashMap<>();
        // The settings list is sent through the JSON variant under the settings key, as in the
        // site and server variants.
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.settings, settings);
        final Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * This method call updateSettingsForSite method in API.
     *
     * @param settings switch values for the settings which were selected by user
     * @param siteId site id to update settings
     * @return ErrorListViewModel
     */
    public WebClientResponse<ErrorListViewModel> updateSettingsForSite(final List<UserNotificationSettingViewModel> settings, final Integer siteId) {
        final UpdateNotificationSettingsForSiteMethod method = new UpdateNotificationSettingsForSiteMethod();
        final Map<String, String> inputParams = new HashMap<>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.settings, settings);
        // As in getSettingsForSite, a null siteId is passed on unchecked.
        ApiUtils.addParamIfNotNull(inputParams, StringConstants.siteId, siteId);
        final Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }

    /**
     * This method call updateSettingsForServer method in API.
     *
     * @param settings switch values for the settings which were selected by user
     * @return ErrorListViewModel
     */
    public WebClientResponse<ErrorListViewModel> updateSettingsForServer(final List<UserNotificationSettingViewModel> settings) {
        final UpdateNotificationSettingsForServerMethod method = new UpdateNotificationSettingsForServerMethod();
        final Map<String, String> inputParams = new HashMap<>();
        ApiUtils.addJsonParamIfNotNull(inputParams, StringConstants.settings, settings);
        final Map<String, Object> responseMap = method.run(inputParams);
        return WebClientResponse.create(responseMap, ErrorListViewModel.class);
    }
}

/*
 * Holds one setting cell: whether a channel is enabled for a notification bucket id, plus an
 * override flag and a hint.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications;

public class SettingsViewModel {

    public UserNotificationSettingViewModel.Channel channel;
    public String notificationBucket;
    public boolean enabled;
    public boolean disabledByOverride;
    public String hint;

    public SettingsViewModel(){}

    public SettingsViewModel(
            UserNotificationSettingViewModel.Channel channel,
            String notificationBucket,
            boolean enabled,
            boolean disabledByOverride,
            String hint) {
        this.channel = channel;
        this.notificationBucket = notificationBucket;
        this.enabled = enabled;
        this.disabledByOverride = disabledByOverride;
        this.hint = hint;
    }

    /**
     * Leaves enabled and disabledByOverride false and hint null, which are the Java defaults, so
     * only the channel and bucket are set.
     */
    public SettingsViewModel(UserNotificationSettingViewModel.Channel channel, String notificationBucket) {
        this.channel = channel;
        this.notificationBucket = notificationBucket;
    }

}

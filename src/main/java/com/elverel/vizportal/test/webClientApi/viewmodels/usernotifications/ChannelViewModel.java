/*
 * Builds a display entry for one notification channel; the id is the lowercased enum constant
 * name, so IN_APP gives "in_app".
 */
package com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications;

public class ChannelViewModel extends DimensionViewModel {

    public ChannelViewModel() {}

    public ChannelViewModel(UserNotificationSettingViewModel.Channel channel, String label, String hint) {

        setId(channel.name().toLowerCase());
        setUi(new UIPropertiesViewModel(label, hint));
    }
}

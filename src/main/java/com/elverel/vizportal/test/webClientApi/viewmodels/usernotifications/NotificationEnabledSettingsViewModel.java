/*
 * Groups the per-channel, per-bucket settings with the channel and group entries that describe
 * them, on top of the error list inherited from ErrorListViewModel.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels.usernotifications;

import com.elverel.vizportal.test.webClientApi.viewmodels.ErrorListViewModel;

import java.util.List;

public class NotificationEnabledSettingsViewModel extends ErrorListViewModel {

    public List<SettingsViewModel> settings;
    public List<ChannelViewModel> channels;
    public List<NotificationGroupViewModel> groups;

    public NotificationEnabledSettingsViewModel(){}

    public NotificationEnabledSettingsViewModel(
            List<SettingsViewModel> settings,
            List<ChannelViewModel> channels,
            List<NotificationGroupViewModel> groups) {
        // The lists are stored as passed, not copied, so later changes made by the caller show
        // through.
        this.settings = settings;
        this.channels = channels;
        this.groups = groups;
    }
}

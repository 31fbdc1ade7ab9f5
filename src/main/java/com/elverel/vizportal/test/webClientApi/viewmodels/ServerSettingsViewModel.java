/*
 * Wraps a ServerSettingsInfo under the "serverSettings" key and inherits the error-list fields
 * from ErrorListViewModel.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerSettingsViewModel extends ErrorListViewModel
{
    @JsonProperty(JsonFieldNames.SERVER_SETTINGS) public ServerSettingsInfo serverSettings;

    public static class JsonFieldNames
    {
        public static final String SERVER_SETTINGS = "serverSettings";
    }
}

/*
 * Wraps a single named-sharing flag bound by Jackson to "namedSharingEnabled"; the no-argument
 * constructor leaves it false.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SiteNamedSharingSettingsViewModel {

    public static class JsonFieldNames {
        public static final String NAMED_SHARING_ENABLED = "namedSharingEnabled";
    }

    @JsonProperty(JsonFieldNames.NAMED_SHARING_ENABLED)
    public boolean namedSharingEnabled;

    public SiteNamedSharingSettingsViewModel() {
    }

    public SiteNamedSharingSettingsViewModel(boolean enabled) {
        this.namedSharingEnabled = enabled;
    }
}

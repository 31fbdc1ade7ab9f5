/*
 * Holds two site commenting flags, each bound by Jackson to the key in the matching JsonFieldNames
 * constant; both are primitive booleans, so the no-argument constructor and any JSON lacking a key
 * leave that flag false.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SiteCommentSettingsViewModel {

    public static class JsonFieldNames {
        public static final String COMMENTING_ENABLED = "commentingEnabled";
        public static final String COMMENTING_MENTIONS_ENABLED = "commentingMentionsEnabled";
    }

    @JsonProperty(JsonFieldNames.COMMENTING_ENABLED)
    public boolean commentingEnabled;

    @JsonProperty(JsonFieldNames.COMMENTING_MENTIONS_ENABLED)
    public boolean commentingMentionsEnabled;

    public SiteCommentSettingsViewModel() {
    }

    public SiteCommentSettingsViewModel(boolean commentingEnabled, boolean commentingMentionsEnabled) {
        this.commentingEnabled = commentingEnabled;
        this.commentingMentionsEnabled = commentingMentionsEnabled;
    }

}

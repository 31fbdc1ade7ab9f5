/*
 * Maps a view's permitted-actions response to one Boolean flag per action key named in
 * JsonFieldNames; a key missing from the JSON leaves its flag null, so callers must tell null
 * apart from false.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ViewActionsViewModel extends ErrorListViewModel
{
    /**
     * View Actions JSON fields.
     */
    public static class JsonFieldNames
    {
        public static final String DEL = "del";

        public static final String LAUNCH_WEB_AUTHORING = "launchWebAuthoring";

        public static final String SET_PERMS = "setPermissions";

        public static final String SET_TAGS = "setTags";
    }

    @JsonProperty(JsonFieldNames.DEL)
    public Boolean del;

    @JsonProperty(JsonFieldNames.LAUNCH_WEB_AUTHORING)
    public Boolean launchWebAuthoring;

    @JsonProperty(JsonFieldNames.SET_PERMS)
    public Boolean setPermissions;

    @JsonProperty(JsonFieldNames.SET_TAGS)
    public Boolean setTags;
}

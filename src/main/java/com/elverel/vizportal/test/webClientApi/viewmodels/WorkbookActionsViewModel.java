/*
 * Maps a workbook's permitted-actions response to one Boolean flag per action key in
 * JsonFieldNames, covering deletion, download, web authoring, extract refresh and the setters for
 * description, tab display, owner, permissions, project and tags. Each flag is boxed, so a key the
 * response omits stays null.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WorkbookActionsViewModel extends ErrorListViewModel
{
    /**
     * Workbook Actions JSON fields.
     */
    public static class JsonFieldNames
    {
        public static final String DEL = "del";

        public static final String DOWNLOAD = "download";

        public static final String LAUNCH_WEB_AUTHORING = "launchWebAuthoring";

        public static final String REFRESH_EXTRACT = "refreshExtract";

        public static final String SET_DESCRIPTION = "setDescription";

        public static final String SET_DISPLAY_TABS = "setDisplayTabs";

        public static final String SET_OWNER = "setOwner";

        public static final String SET_PERMISSIONS = "setPermissions";

        public static final String SET_PROJECT = "setProject";

        public static final String SET_TAGS = "setTags";
    }

    /**
     * Field names match their JSON keys one for one, but the annotations decide binding, so
     * renaming a field leaves the wire format unchanged.
     */
    @JsonProperty(JsonFieldNames.DEL)
    public Boolean del;

    @JsonProperty(JsonFieldNames.DOWNLOAD)
    public Boolean download;

    @JsonProperty(JsonFieldNames.LAUNCH_WEB_AUTHORING)
    public Boolean launchWebAuthoring;

    @JsonProperty(JsonFieldNames.REFRESH_EXTRACT)
    public Boolean refreshExtract;

    @JsonProperty(JsonFieldNames.SET_DESCRIPTION)
    public Boolean setDescription;

    @JsonProperty(JsonFieldNames.SET_DISPLAY_TABS)
    public Boolean setDisplayTabs;

    @JsonProperty(JsonFieldNames.SET_OWNER)
    public Boolean setOwner;

    @JsonProperty(JsonFieldNames.SET_PERMISSIONS)
    public Boolean setPermissions;

    @JsonProperty(JsonFieldNames.SET_PROJECT)
    public Boolean setProject;

    @JsonProperty(JsonFieldNames.SET_TAGS)
    public Boolean setTags;
}

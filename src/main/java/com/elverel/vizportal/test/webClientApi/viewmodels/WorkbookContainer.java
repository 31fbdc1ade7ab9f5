/*
 * Binds a lighter workbook JSON object than Workbook: a flat class with no base type, reading the
 * name, ids, size, sheet count, tags, flags and URLs under keys from JsonFieldNames. Ids for the
 * workbook, owner, project and default view are kept as strings, and updatedAt is kept as raw
 * text, so no conversion beyond Jackson's own binding happens here.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WorkbookContainer {

    public static class JsonFieldNames {
        public static final String NAME = "name";

        public static final String ID = "id";

        public static final String SIZE = "size";

        public static final String SHEET_COUNT = "sheetCount";

        public static final String TAGS = "tags";

        public static final String DISPLAY_TABS = "displayTabs";

        public static final String UPDATED_AT = "updatedAt";

        public static final String OWNER_ID = "ownerId";

        public static final String PROJECT_ID = "projectId";

        public static final String THUMBNAIL_URL = "thumbnailUrl";

        public static final String HAS_EXTRACTS = "hasExtracts";

        public static final String HAS_INCREMENTAL_EXTRACT = "hasIncrementalExtract";

        public static final String DOWNLOAD_URL = "downloadUrl";

        public static final String REPOSITORY_URL = "repositoryUrl";

        public static final String HAS_ALERT = "hasAlert";

        public static final String DEFAULT_VIEW_ID = "defaultViewId";

        public static final String DEFAULT_VIEW_URL = "defaultViewUrl";
    }

    @JsonProperty(JsonFieldNames.NAME)
    public String name;

    /**
     * A String, unlike the Integer ids on Workbook, so comparing against Workbook values needs a
     * conversion.
     */
    @JsonProperty(JsonFieldNames.ID)
    public String id;

    @JsonProperty(JsonFieldNames.SIZE)
    public Long size;

    @JsonProperty(JsonFieldNames.SHEET_COUNT)
    public Integer sheetCount;

    /**
     * An array rather than a collection; it stays null when the key is missing and is sized to the
     * JSON array otherwise.
     */
    @JsonProperty(JsonFieldNames.TAGS)
    public String[] tags;

    @JsonProperty(JsonFieldNames.DISPLAY_TABS)
    public Boolean displayTabs;

    /**
     * Kept as the raw JSON text; no date parsing happens in this class.
     */
    @JsonProperty(JsonFieldNames.UPDATED_AT)
    public String updatedAt;

    @JsonProperty(JsonFieldNames.OWNER_ID)
    public String ownerId;

    @JsonProperty(JsonFieldNames.PROJECT_ID)
    public String projectId;

    @JsonProperty(JsonFieldNames.THUMBNAIL_URL)
    public String thumbnailUrl;

    @JsonProperty(JsonFieldNames.HAS_EXTRACTS)
    public Boolean hasExtracts;

    @JsonProperty(JsonFieldNames.HAS_INCREMENTAL_EXTRACT)
    public Boolean hasIncrementalExtract;

    @JsonProperty(JsonFieldNames.DOWNLOAD_URL)
    public String downloadUrl;

    @JsonProperty(JsonFieldNames.REPOSITORY_URL)
    public String repositoryUrl;

    @JsonProperty(JsonFieldNames.HAS_ALERT)
    public Boolean hasAlert;

    @JsonProperty(JsonFieldNames.DEFAULT_VIEW_ID)
    public String defaultViewId;

    @JsonProperty(JsonFieldNames.DEFAULT_VIEW_URL)
    public String defaultViewUrl;
}

/*
 * Holds one view's JSON object: annotated public fields take their keys from JsonFieldNames, which
 * extends the Resource key set so inherited keys can be referenced through the same nested class.
 * The nested usageInfo object is bound to its own usage type, while workbookName and projectName
 * never come from JSON and must be filled by the caller.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;

@SuppressWarnings("javadoc")
public class View extends Resource
{
    /**
     * {@link View}'s JSON host object field names.
     */
    public static class JsonFieldNames extends Resource.JsonFieldNames
    {
        public static final String CAPTION = "caption";

        public static final String PATH = "path";

        public static final String TAGS = "tags";

        public static final String INDEX = "index";

        public static final String WORKBOOK_ID = "workbookId";

        public static final String REPOSITORY_URL = "repositoryUrl";

        public static final String TITLE = "title";

        public static final String SHEET_ID = "sheetId";

        public static final String FIELDS = "fields";

        public static final String REVISION = "revision";

        public static final String SHEET_TYPE = "sheetType";

        public static final String THUMBNAILURL = "thumbnailUrl";

        public static final String USAGE_INFO = "usageInfo";
    }

    /**
     * Relative path pattern for a view thumbnail, filled with a numeric view id through
     * String.format; for id 42 it yields api/rest/v1/views/42/thumbnail, and a non-integer
     * argument makes the format call throw.
     */
    static final String THUMBNAIL_URL = "api/rest/v1/views/%d/thumbnail";

    @JsonProperty(JsonFieldNames.CAPTION)
    public String caption;

    @JsonProperty(JsonFieldNames.PATH)
    public String path;

    @JsonProperty(JsonFieldNames.TAGS)
    public Collection<String> tags;

    @JsonProperty(JsonFieldNames.INDEX)
    public Integer index;

    @JsonProperty(JsonFieldNames.WORKBOOK_ID)
    public Integer workbookId;

    @JsonProperty(JsonFieldNames.REPOSITORY_URL)
    public String repositoryUrl;

    @JsonProperty(JsonFieldNames.TITLE)
    public String title;

    @JsonProperty(JsonFieldNames.SHEET_ID)
    public String sheetId;

    @JsonProperty(JsonFieldNames.FIELDS)
    public String fields;

    @JsonProperty(JsonFieldNames.REVISION)
    public String revision;

    @JsonProperty(JsonFieldNames.SHEET_TYPE)
    public String sheetType;

    @JsonProperty(JsonFieldNames.THUMBNAILURL)
    public String thumbnailUrl;

    /**
     * Bound from the nested usageInfo object, which carries hit and favorite totals.
     */
    @JsonProperty(JsonFieldNames.USAGE_INFO)
    public ViewUsageInfoViewModel usageInfo;

    /**
     * Skipped by Jackson in both directions, so it stays null unless code sets it; the same holds
     * for projectName below.
     */
    @JsonIgnore
    public String workbookName;

    @JsonIgnore
    public String projectName;

}

/*
 * Holds one workbook's JSON object, with keys from JsonFieldNames, which extends the Resource key
 * set, and nested views and usage info bound to their own types. Fields marked JsonIgnore never
 * travel through JSON and are filled by calling code. The setters each assign one field and return
 * the same instance, so expected workbooks can be built in a single chained expression.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.List;

@SuppressWarnings("javadoc")
public class Workbook extends Resource
{
    /**
     * {@link Workbook}'s JSON host object field names.
     */
    public static class JsonFieldNames extends Resource.JsonFieldNames
    {
        public static final String SIZE = "size";

        public static final String REVISION = "revision";

        public static final String DISPLAY_TABS = "displayTabs";

        public static final String PROJECTID = "projectId";

        public static final String DEFAULT_VIEW_ID = "defaultViewId";

        public static final String TAGS = "tags";

        public static final String REPOSITORY_URL = "repositoryUrl";

        public static final String THUMB_USER_ID = "thumbUserId";

        public static final String DESCRIPTION = "description";

        /**
         * The constant's name differs from its value: the JSON key sheetCount is bound to the
         * viewCount field, not to the ignored int field also called sheetCount.
         */
        public static final String VIEW_COUNT = "sheetCount";

        public static final String HAS_EXTRACTS = "hasExtracts";

        public static final String EXTRACT_SIZE = "extractSize";

        public static final String VIEWS = "views";

        public static final String THUMBNAIL_URL = "thumbnailUrl";

        public static final String DOWNLOAD_URL = "downloadUrl";

        public static final String HAS_ALERT = "hasAlert";

        public static final String HAS_INCREMENTAL_EXTRACT = "hasIncrementalExtract";

        public static final String DEFAULT_VIEW_URL = "defaultViewUrl";

        public static final String OWNER_ID = "ownerId";

        public static final String USAGE_INFO = "usageInfo";

        public static final String HITS_TIME_SERIES = "hitsTimeSeries";

        public static final String LUID = "luid";
    }

    @JsonProperty(JsonFieldNames.SIZE)
    public Long size;

    @JsonProperty(JsonFieldNames.REVISION)
    public String revision;

    @JsonProperty(JsonFieldNames.DISPLAY_TABS)
    public Boolean displayTabs;

    @JsonProperty(JsonFieldNames.PROJECTID)
    public Integer projectId;

    @JsonProperty(JsonFieldNames.DEFAULT_VIEW_ID)
    public Integer defaultViewId;

    @JsonProperty(JsonFieldNames.TAGS)
    public Collection<String> tags;

    @JsonProperty(JsonFieldNames.REPOSITORY_URL)
    public String repositoryUrl;

    @JsonProperty(JsonFieldNames.THUMB_USER_ID)
    public Integer thumbUserId;

    @JsonProperty(JsonFieldNames.DESCRIPTION)
    public String description;

    @JsonProperty(JsonFieldNames.VIEW_COUNT)
    public Integer viewCount;

    @JsonProperty(JsonFieldNames.HAS_EXTRACTS)
    public Boolean hasExtracts;

    @JsonProperty(JsonFieldNames.EXTRACT_SIZE)
    public Long extractSize;

    @JsonProperty(JsonFieldNames.VIEWS)
    public List<View> views;

    @JsonProperty(JsonFieldNames.THUMBNAIL_URL)
    public String thumbnailUrl;

    @JsonProperty(JsonFieldNames.DOWNLOAD_URL)
    public String downloadUrl;

    @JsonProperty(JsonFieldNames.HAS_ALERT)
    public Boolean hasAlert;

    @JsonProperty(JsonFieldNames.HAS_INCREMENTAL_EXTRACT)
    public Boolean hasIncrementalExtract;

    @JsonProperty(JsonFieldNames.DEFAULT_VIEW_URL)
    public String defaultViewUrl;

    /**
     * Per-period hit counts as a list of integers, kept in the order the JSON array gives.
     */
    @JsonProperty(JsonFieldNames.HITS_TIME_SERIES)
    public List<Integer> hitsTimeSeries;

    @JsonProperty(JsonFieldNames.USAGE_INFO)
    public WorkbookUsageInfoViewModel usageInfo;

    @JsonProperty(JsonFieldNames.LUID)
    public String luid;

    /**
     * Not bound to JSON; null until code sets it.
     */
    @JsonIgnore
    public String projectName;

    /**
     * Primitive and ignored by Jackson, so it reads 0 unless set in code, whatever sheetCount the
     * JSON carried.
     */
    @JsonIgnore
    public int sheetCount;

    /**
     * Ignored by Jackson; within this class only setFormatedSize writes it.
     */
    @JsonIgnore
    public String formatedSize;

    /**
     * Writes the name field inherited from Resource and returns this for chaining, for example new
     * Workbook().setName(n).setHasExtracts(true).
     */
    public Workbook setName(String name)
    {
        this.name = name;
        return this;
    }

    public Workbook setExtractSize(Long extractSize)
    {
        this.extractSize = extractSize;
        return this;
    }

    public Workbook setFormatedSize(String formatedSize)
    {
        this.formatedSize = formatedSize;
        return this;
    }

    public Workbook setHasExtracts(Boolean hasExtracts)
    {
        this.hasExtracts = hasExtracts;
        return this;
    }

    /**
     * Sets the field bound to the JSON key sheetCount; like the other setters it returns this.
     */
    public Workbook  setViewCount(Integer viewCount)
    {
       this.viewCount = viewCount;
       return this;
    }

}

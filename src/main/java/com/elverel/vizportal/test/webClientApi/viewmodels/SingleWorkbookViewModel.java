/*
 * Holds one workbook as exchanged in JSON, adding workbook fields to what ErrorListViewModel
 * provides. Jackson binds each annotated public field to the key held in the matching
 * JsonFieldNames constant. Every field is a reference type, so a key missing from the JSON leaves
 * its field null rather than false or zero, and callers must check for null before unboxing.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

public class SingleWorkbookViewModel extends ErrorListViewModel {
    /**
     * Key strings are kept as constants so that code building or checking raw JSON can use the
     * same spelling as the annotations below. Editing a value here renames the key for both
     * reading and writing.
     */
    public static class JsonFieldNames {
        public static final String NAME = "name";
        public static final String ID = "id";
        public static final String SIZE = "size";
        public static final String OWNER = "owner";
        public static final String TAGS = "tags";
        public static final String DISPLAY_TABS = "displayTabs";
        public static final String DESCRIPTION = "description";
        public static final String UPDATED_AT = "updatedAt";
        public static final String PROJECT = "project";
        public static final String CREATED_AT = "createdAt";
        public static final String THUMBNAIL_URL = "thumbnailUrl";
        public static final String HAS_INCREMENTAL_EXTRACT = "hasIncrementalExtract";
        public static final String HAS_EXTRACTS = "hasExtracts";
        public static final String DOWNLOAD_URL = "downloadUrl";
        public static final String REPOSITORY_URL = "repositoryUrl";
        public static final String FAVORITE = "favorite";
        public static final String EDIT_URL = "editUrl";
        public static final String DEFAULT_URL = "defaultViewUrl";
    }

    @JsonProperty(JsonFieldNames.NAME)
    public String name;

    @JsonProperty(JsonFieldNames.ID)
    public String id;

    @JsonProperty(JsonFieldNames.SIZE)
    public Integer size;

    @JsonProperty(JsonFieldNames.OWNER)
    public Owner owner;

    @JsonProperty(JsonFieldNames.TAGS)
    public List<String> tags;

    @JsonProperty(JsonFieldNames.DESCRIPTION)
    public String description;

    @JsonProperty(JsonFieldNames.DISPLAY_TABS)
    public Boolean displayTabs;

    /**
     * No date format is declared here, so how the date text becomes a Date is up to the
     * ObjectMapper that reads it; the same holds for createdAt.
     */
    @JsonProperty(JsonFieldNames.UPDATED_AT)
    public Date updatedAt;

    @JsonProperty(JsonFieldNames.PROJECT)
    public ProjectContainer project;

    @JsonProperty(JsonFieldNames.CREATED_AT)
    public Date createdAt;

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

    @JsonProperty(JsonFieldNames.FAVORITE)
    public Boolean favorite;

    @JsonProperty(JsonFieldNames.EDIT_URL)
    public String editUrl;

    // Held as a raw string and left out of JSON mapping.
    @JsonIgnore
    public String hitsTimeSeries;

    /**
     * The Java name differs from the key: this field reads and writes "defaultViewUrl", not
     * "defaultUrl".
     */
    @JsonProperty(JsonFieldNames.DEFAULT_URL)
    public String defaultUrl;


}

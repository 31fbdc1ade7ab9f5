/*
 * Maps the detail record of one view, covering identity, path, owner, tags, timestamps, parent
 * workbook and project containers, thumbnail and edit links, with error-list fields inherited.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SingleViewViewModel extends ErrorListViewModel
{
    @JsonProperty(JsonFieldNames.NAME) public String name;
    @JsonProperty(JsonFieldNames.ID) public String id;
    @JsonProperty(JsonFieldNames.PATH) public String path;
    @JsonProperty(JsonFieldNames.OWNER) public Owner owner;
    /**
     * Held as a string even though the name suggests a position.
     */
    @JsonProperty(JsonFieldNames.INDEX) public String index;
    /**
     * Bound into an array, whereas SingleDatasourceViewModel uses a List for tags.
     */
    @JsonProperty(JsonFieldNames.TAGS) public String[] tags;
    @JsonProperty(JsonFieldNames.UPDATED_AT) public String updatedAt;
    /**
     * The workbook and project containers are nested objects, each bound through its own type's
     * mapping.
     */
    @JsonProperty(JsonFieldNames.WORKBOOK) public WorkbookContainer workbook;
    @JsonProperty(JsonFieldNames.PROJECT) public ProjectContainer project;
    /**
     * Kept as the raw string, the same as updatedAt.
     */
    @JsonProperty(JsonFieldNames.CREATED_AT) public String createdAt;
    @JsonProperty(JsonFieldNames.THUMBNAIL_URL) public String thumbnailUrl;
    @JsonProperty(JsonFieldNames.FAVORITE) public Boolean favorite;
    @JsonProperty(JsonFieldNames.EDIT_URL) public String editUrl;

    public static class JsonFieldNames
    {
        public static final String NAME = "name";
        public static final String ID = "id";
        public static final String PATH = "path";
        public static final String OWNER = "owner";
        public static final String INDEX = "index";
        public static final String TAGS = "tags";
        public static final String UPDATED_AT = "updatedAt";
        public static final String WORKBOOK = "workbook";
        public static final String PROJECT = "project";
        public static final String CREATED_AT = "createdAt";
        public static final String THUMBNAIL_URL = "thumbnailUrl";
        public static final String FAVORITE = "favorite";
        public static final String EDIT_URL = "editUrl";
    }
}

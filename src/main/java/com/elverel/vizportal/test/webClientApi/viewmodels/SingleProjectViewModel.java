/*
 * Maps the detail record of one project, covering name, id, owner, description, timestamps,
 * nesting and permission flags, with error-list fields inherited. Timestamps stay as strings, and
 * the boxed flags and parent id stay null when their keys are missing.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SingleProjectViewModel extends ErrorListViewModel
{
    @JsonProperty(JsonFieldNames.CONTROLLED_PERMISSIONS_ENABLED) public Boolean controlledPermissionsEnabled;
    @JsonProperty(JsonFieldNames.NAME) public String name;
    @JsonProperty(JsonFieldNames.ID) public String id;
    @JsonProperty(JsonFieldNames.OWNER) public Owner owner;
    @JsonProperty(JsonFieldNames.DESCRIPTION) public String description;
    /**
     * Strings here, unlike the Date timestamps in SingleDatasourceViewModel.
     */
    @JsonProperty(JsonFieldNames.UPDATED_AT) public String updatedAt;
    @JsonProperty(JsonFieldNames.CREATED_AT) public String createdAt;
    @JsonProperty(JsonFieldNames.TOP_LEVEL_PROJECT) public Boolean topLevelProject;
    /**
     * Integer, while the project's own id is a String; null when the key is absent, which the
     * payload may use alongside topLevelProject.
     */
    @JsonProperty(JsonFieldNames.PARENT_PROJECT_ID) public Integer parentProjectId;
    @JsonProperty(JsonFieldNames.FAVORITE) public Boolean favorite;
    /**
     * The field carries an "is" prefix, but the JSON key "nestedProjectsPermissionsIncluded" does
     * not.
     */
    @JsonProperty(JsonFieldNames.NESTED_PROJECTS_PERMISSIONS_INCLUDED) public Boolean isNestedProjectsPermissionsIncluded;

    public static class JsonFieldNames
    {
        public static final String CONTROLLED_PERMISSIONS_ENABLED = "controlledPermissionsEnabled";
        public static final String NESTED_PROJECTS_PERMISSIONS_INCLUDED = "nestedProjectsPermissionsIncluded";
        public static final String NAME = "name";
        public static final String ID = "id";
        public static final String OWNER = "owner";
        public static final String DESCRIPTION = "description";
        public static final String UPDATED_AT = "updatedAt";
        public static final String CREATED_AT = "createdAt";
        public static final String TOP_LEVEL_PROJECT = "topLevelProject";
        public static final String PARENT_PROJECT_ID = "parentProjectId";
        public static final String FAVORITE = "favorite";
    }
}

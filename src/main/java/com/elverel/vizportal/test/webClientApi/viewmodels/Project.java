/*
 * Extends Resource with project-specific data: state, description, counts of contained workbooks,
 * views and datasources, permission flags and parent/child project links. Jackson binds the
 * inherited Resource keys and the keys added here, which are listed in JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Project extends Resource {
	/**
	 * Extending Resource.JsonFieldNames lets Project.JsonFieldNames.ID and the other base keys
	 * resolve here as well. LUID is redeclared with the same value, so it hides the inherited
	 * constant without changing the key.
	 */
	public static class JsonFieldNames extends Resource.JsonFieldNames {
		public static final String STATE = "state";
		public static final String DESCRIPTION = "description";
		public static final String WORKBOOK_COUNT = "workbookCount";
		public static final String VIEW_COUNT = "viewCount";
		public static final String DATASOURCE_COUNT = "datasourceCount";
		public static final String LUID = "luid";
		public static final String CONTROLLED_PERMISSIONS_ENABLED = "controlledPermissionsEnabled";
		public static final String NESTED_PROJECTS_PERMISSIONS_INCLUDED = "nestedProjectsPermissionsIncluded";
		public static final String TOP_LEVEL_PROJECT = "topLevelProject";
		public static final String PARENT_PROJECT_ID = "parentProjectId";
		public static final String CHILD_PROJECT_COUNT = "childProjectCount";
	}

	@JsonProperty(JsonFieldNames.STATE) public String state;
	@JsonProperty(JsonFieldNames.DESCRIPTION) public String description;
	@JsonProperty(JsonFieldNames.WORKBOOK_COUNT) public Integer workbookCount;
	@JsonProperty(JsonFieldNames.VIEW_COUNT) public Integer viewCount;
	@JsonProperty(JsonFieldNames.DATASOURCE_COUNT) public Integer datasourceCount;
	@JsonProperty(JsonFieldNames.LUID) public String luid;
	/**
	 * The Java field name has an "is" prefix that the JSON key lacks; the annotation is what binds
	 * it to "controlledPermissionsEnabled", and the next field works the same way.
	 */
	@JsonProperty(JsonFieldNames.CONTROLLED_PERMISSIONS_ENABLED) public Boolean isControlledPermissionsEnabled;
	@JsonProperty(JsonFieldNames.NESTED_PROJECTS_PERMISSIONS_INCLUDED) public Boolean isNestedProjectsPermissionsIncluded;
	@JsonProperty(JsonFieldNames.TOP_LEVEL_PROJECT) public Boolean topLevelProject;
	@JsonProperty(JsonFieldNames.PARENT_PROJECT_ID) public Integer parentProjectId;
	@JsonProperty(JsonFieldNames.CHILD_PROJECT_COUNT) public Integer childProjectCount;
	/**
	 * Static, so Jackson does not treat it as a JSON property; it is a SimpleDateFormat-style
	 * pattern with a literal T, milliseconds and a literal Z.
	 */
	static final String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
}

/*
 * Reports which project actions are allowed, one Boolean per action, mapped by Jackson to the keys
 * in JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProjectActionsViewModel extends ErrorListViewModel {
	public static class JsonFieldNames {
		public static final String SET_NAME = "setName";
		public static final String DEL = "del";
		public static final String SET_DESCRIPTION = "setDescription";
		public static final String SET_PERMS = "setPermissions";
		public static final String SET_OWNER = "setOwner";
	}

	/**
	 * Each flag is a boxed Boolean, so a key missing from the response stays null, which is
	 * distinct from false.
	 */
	@JsonProperty(JsonFieldNames.SET_NAME)
	public Boolean setName;
	@JsonProperty(JsonFieldNames.DEL)
	public Boolean del;
	@JsonProperty(JsonFieldNames.SET_DESCRIPTION)
	public Boolean setDescription;
	@JsonProperty(JsonFieldNames.SET_PERMS)
	public Boolean setPermissions;
	@JsonProperty(JsonFieldNames.SET_OWNER)
	public Boolean setOwner;
}

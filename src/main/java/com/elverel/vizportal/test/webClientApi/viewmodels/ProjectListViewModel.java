/*
 * Carries one page of projects together with a list of users, plus paging data. Jackson maps each
 * field to its JsonFieldNames key.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProjectListViewModel extends ErrorListViewModel {
	public static class JsonFieldNames {
		public static final String TOTAL_COUNT = "totalCount";
		public static final String MORE_ITEMS = "moreItems";
		public static final String PROJECTS = "projects";
		/**
		 * Users travel beside the projects in the same response rather than inside each Project.
		 */
		public static final String USERS = "users";
	}
	
	@JsonProperty(JsonFieldNames.TOTAL_COUNT)
	public Integer totalCount;
	@JsonProperty(JsonFieldNames.MORE_ITEMS)  
	public Boolean moreItems;
	@JsonProperty(JsonFieldNames.PROJECTS)   
	public List<Project> projects;
	@JsonProperty(JsonFieldNames.USERS)
	public List<User> users;
	
	public ProjectListViewModel(){
		
	}

	/**
	 * The boolean parameter is boxed into moreItems, so this path never leaves it null; both lists
	 * are stored as given, without copying.
	 */
	public ProjectListViewModel(Integer totalCount, boolean moreItems, List<Project> projects, List<User> users) {
		this.totalCount = totalCount;
		this.moreItems = moreItems;
		this.projects = projects;
		this.users = users;
	}
}

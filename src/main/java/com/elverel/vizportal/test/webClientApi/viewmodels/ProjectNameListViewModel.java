/*
 * Carries one page of project name entries with a total count and a more-items flag, mapped by
 * Jackson through JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ProjectNameListViewModel extends ErrorListViewModel {
	public static class JsonFieldNames{
		public static final String TOTAL_COUNT = "totalCount";
		public static final String MORE_ITEMS = "moreItems";
		public static final String PROJECTS = "projects";
	}
	@JsonProperty(JsonFieldNames.TOTAL_COUNT)
	public Integer totalCount;
	@JsonProperty(JsonFieldNames.MORE_ITEMS)
	public Boolean moreItems;
	@JsonProperty(JsonFieldNames.PROJECTS)
	public List<ProjectNameViewModel> projects;
	
	public ProjectNameListViewModel(){
		
	}
	
	/**
	 * Stores the given list reference directly, so later changes to that list show through this
	 * object; the moreItems primitive is boxed and never null.
	 */
	public ProjectNameListViewModel(Integer totalCount, boolean moreItems, List<ProjectNameViewModel> projects) {
		this.totalCount = totalCount;
		this.moreItems = moreItems;
		this.projects = projects;
	}
}

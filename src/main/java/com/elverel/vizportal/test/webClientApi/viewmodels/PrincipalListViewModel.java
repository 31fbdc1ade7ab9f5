/*
 * Carries one page of principals plus paging data (a total count and a flag for more items),
 * mapped to JSON by Jackson through the JsonFieldNames keys.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PrincipalListViewModel extends ErrorListViewModel {
	public static class JsonFieldNames {
		public static final String TOTAL_COUNT = "totalCount";
		public static final String MORE_ITEMS = "moreItems";
		public static final String USERS = "users";
	}
	@JsonProperty(JsonFieldNames.TOTAL_COUNT) public Integer totalCount;
	@JsonProperty(JsonFieldNames.MORE_ITEMS) public Boolean moreItems;
	@JsonProperty(JsonFieldNames.USERS) public List<Principal> users;
	
	/**
	 * Once another constructor is declared, this no-arg constructor must be written out so Jackson
	 * can create the object before filling its fields.
	 */
	public PrincipalListViewModel(){
		
	}
	
	/**
	 * The primitive moreItems is boxed into the field, so objects built here never hold a null
	 * moreItems, unlike deserialized ones.
	 */
	public PrincipalListViewModel(Integer totalCount, boolean moreItems, List<Principal> users){
		this.totalCount = totalCount;
		this.moreItems = moreItems;
		this. users = users;
	}
	
}

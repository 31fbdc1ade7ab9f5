/*
 * Carries one page of published connection tables with their related users and projects, and a
 * total count.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;

public class PublishedConnectionTableListViewModel extends ErrorListViewModel {
	@JsonProperty("totalCount") public Integer totalCount;
	/**
	 * A primitive boolean, so an absent key reads as false.
	 */
	@JsonProperty("moreItems") public boolean moreItems;
	@JsonProperty("publishedConnectionTables") public Collection<PublishedConnectionTableViewModel>   publishedConnectionTables;
	@JsonProperty("users") public Collection<UserViewModel> users;
	@JsonProperty("projects") public Collection<ProjectNameViewModel> projects;
}

/*
 * Carries one page of published connections together with the users and projects they refer to.
 * Keys are written as literals rather than constants.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;

public class PublishedConnectionListViewModel extends ErrorListViewModel   {
	@JsonProperty("totalCount") public Integer totalCount;
	/**
	 * A primitive boolean, so a missing key leaves it false rather than null.
	 */
	@JsonProperty("moreItems") public boolean moreItems;
	@JsonProperty("publishedConnections") public Collection<PublishedConnectionViewModel>  publishedConnections;
	@JsonProperty("users") public Collection<UserViewModel> users;
	@JsonProperty("projects") public Collection<ProjectNameViewModel> projects;

}

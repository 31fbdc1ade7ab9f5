/*
 * Jackson-mapped page of flows with a total count, a more-items flag and related users and
 * projects, on top of the inherited error list; property names are inline literals.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.List;

public class FlowListViewModel extends ErrorListViewModel {

    @JsonProperty("totalCount")
    public Integer totalCount;

    @JsonProperty("moreItems")
    public boolean moreItems;

    @JsonProperty("flows")
    public List<FlowViewModel> flows;

    @JsonProperty("users")
    public Collection<UserViewModel> users;

    @JsonProperty("projects")
    public Collection<ProjectNameViewModel> projects;
}

/*
 * Binds a recents response: the recent entries under "recents", plus the workbooks, views, users
 * and projects they point at, and a total count. It also inherits the errors list.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DetailedRecentsViewModel extends ErrorListViewModel {

    /**
     * Extending Resource.JsonFieldNames makes that class's constants reachable through this name
     * too; any constant declared here with the same name hides the inherited one.
     */
    public static class JsonFieldNames extends Resource.JsonFieldNames{
        public static final String WORKBOOKS = "workbooks";
        public static final String VIEWS = "views";
        public static final String USERS = "users";
        public static final String PROJECTS = "projects";
        public static final String RECENTS = "recents";
        public static final String TOTAL_COUNT = "totalCount";
    }

    @JsonProperty (JsonFieldNames.WORKBOOKS)
    public List<Workbook> workbooks;

    @JsonProperty (JsonFieldNames.VIEWS)
    public List<View> views;

    @JsonProperty (JsonFieldNames.USERS)
    public List<UserViewModel> users;

    @JsonProperty (JsonFieldNames.PROJECTS)
    public List<ProjectNameViewModel> projects;

    /**
     * The JSON key "recents" maps onto a field named recentlyUsedResource.
     */
    @JsonProperty (JsonFieldNames.RECENTS)
    public List<RecentlyUsedResourceViewModel> recentlyUsedResource;

    /**
     * Primitive int, so a response without totalCount reads as 0, not null.
     */
    @JsonProperty (JsonFieldNames.TOTAL_COUNT)
    public int totalCount;

}

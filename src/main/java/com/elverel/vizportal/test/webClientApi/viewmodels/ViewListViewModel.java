/*
 * Carries one page of a view listing: a total count, a flag for further pages, the views and the
 * workbooks, users and projects they refer to, plus favorite ids as text. It is filled either by
 * Jackson through the no-argument constructor or directly in code through the full constructor.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ViewListViewModel extends ErrorListViewModel
{
    /**
     * Model JSON fields.
     */
    public static class JsonFieldNames
    {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String MORE_ITEMS = "moreItems";
        public static final String VIEWS = "views";
        public static final String WORKBOOKS = "workbooks";
        public static final String USERS = "users";
        public static final String PROJECTS = "projects";
        public static final String FAVORITES = "favorites";
    }

    @JsonProperty(JsonFieldNames.TOTAL_COUNT)
    public Integer totalCount;

    @JsonProperty(JsonFieldNames.MORE_ITEMS)
    public Boolean moreItems;

    @JsonProperty(JsonFieldNames.VIEWS)
    public List<View> views;

    @JsonProperty(JsonFieldNames.WORKBOOKS)
    public List<Workbook> workbooks;

    @JsonProperty(JsonFieldNames.USERS)
    public List<User> users;

    @JsonProperty(JsonFieldNames.PROJECTS)
    public List<Project> projects;

    @JsonProperty(JsonFieldNames.FAVORITES)
    public Set<String> favorites;

    public ViewListViewModel()
    {
    }

    /**
     * Builds a listing in code; moreItems is boxed on assignment, and the lists are stored by
     * reference, so later changes to the passed lists show through this model.
     */
    public ViewListViewModel(
            Integer totalCount,
            boolean moreItems,
            List<View> views,
            List<Workbook> workbooks,
            List<User> users,
            List<Project> projects,
            Set<Integer> favorites)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.views = views;
        this.workbooks = workbooks;
        this.users = users;
        this.projects = projects;
        // Favorite ids arrive as integers but are stored as their decimal strings to match the
        // JSON shape, so {5, 12} becomes {"5", "12"}; a null set or a null element throws
        // NullPointerException in the loop.
        this.favorites = new HashSet<String>();
        for (Integer id : favorites)
        {
            this.favorites.add(Integer.toString(id));
        }

    }
}

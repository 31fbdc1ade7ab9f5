/*
 * Carries one page of a workbook listing with the users, projects and favorite ids it refers to,
 * filled by Jackson through the empty constructor or in code through the full one. It mirrors the
 * view listing model without the views list and adds a stats string that never comes from JSON.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkbookListViewModel extends ErrorListViewModel
{
    /**
     * Model JSON fields.
     */
    public static class JsonFieldNames
    {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String MORE_ITEMS = "moreItems";
        public static final String WORKBOOKS = "workbooks";
        public static final String USERS = "users";
        public static final String PROJECTS = "projects";
        public static final String FAVORITES = "favorites";
    }

    @JsonProperty(JsonFieldNames.TOTAL_COUNT)
    public Integer totalCount;

    @JsonProperty(JsonFieldNames.MORE_ITEMS)
    public Boolean moreItems;

    @JsonProperty(JsonFieldNames.WORKBOOKS)
    public List<Workbook> workbooks;

    @JsonProperty(JsonFieldNames.USERS)
    public List<User> users;

    @JsonProperty(JsonFieldNames.PROJECTS)
    public List<Project> projects;

    @JsonProperty(JsonFieldNames.FAVORITES)
    public Set<String> favorites;

    /**
     * Excluded from JSON; null unless calling code stores a value.
     */
    @JsonIgnore
    public String stats;

    public WorkbookListViewModel()
    {
    }

    public WorkbookListViewModel(
            Integer totalCount,
            boolean moreItems,
            List<Workbook> workbooks,
            List<User> users,
            List<Project> projects,
            Set<Integer> favorites)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.workbooks = workbooks;
        this.users = users;
        this.projects = projects;
        // Each integer favorite id is stored as its decimal text, so {3} becomes {"3"}; the other
        // arguments are kept by reference, and a null favorites set or element throws
        // NullPointerException in the loop.
        this.favorites = new HashSet<String>();
        for (Integer id : favorites)
        {
            this.favorites.add(Integer.toString(id));
        }

    }

}

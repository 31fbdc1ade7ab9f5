/*
 * Holds one page of tasks together with the datasources, workbooks, schedules and sites, each list
 * read from its own JSON key. Nothing here links the lists, so matching a task's scheduleId or
 * siteId to an entry is left to the caller.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TaskListViewModel extends ErrorListViewModel {

    @JsonProperty(JsonFieldNames.TOTAL_COUNT)
    public Integer totalCount;
    /**
     * Primitive boolean, so a missing moreItems key reads as false.
     */
    @JsonProperty(JsonFieldNames.MORE_ITEMS)
    public boolean moreItems;
    @JsonProperty(JsonFieldNames.TASKS)
    public List<TaskViewModel> tasks;
    @JsonProperty(JsonFieldNames.DATASOURCES)
    public List<Datasource> datasources;
    @JsonProperty(JsonFieldNames.WORKBOOKS)
    public List<Workbook> workbooks;
    @JsonProperty(JsonFieldNames.SCHEDULES)
    public List<ScheduleViewModel> schedules;
    @JsonProperty(JsonFieldNames.SITES)
    public List<SiteViewModel> sites;

    public static class JsonFieldNames {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String MORE_ITEMS = "moreItems";
        public static final String TASKS = "tasks";
        public static final String DATASOURCES = "datasources";
        public static final String WORKBOOKS = "workbooks";
        public static final String SCHEDULES = "schedules";
        public static final String SITES = "sites";
    }

    public TaskListViewModel() {
    }

    /**
     * Assigns the list references as passed without copying them, so later changes to those lists
     * show through here.
     */
    public TaskListViewModel(Integer totalCount, boolean moreItems, List<TaskViewModel> tasks, List<Datasource> datasources, List<Workbook> workbooks, List<ScheduleViewModel> schedules, List<SiteViewModel> sites) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.tasks = tasks;
        this.datasources = datasources;
        this.workbooks = workbooks;
        this.schedules = schedules;
        this.sites = sites;
    }
}

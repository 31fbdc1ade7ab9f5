/*
 * Represents a linked task as a status string, its site, its schedule and the list of step items,
 * bound by Jackson to the keys in JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LinkedTaskViewModel extends ErrorListViewModel {

    //<editor-fold desc="constructors">

    public LinkedTaskViewModel() {
    }

    /**
     * The parameters come as status, site, schedule and items, but the body assigns items first.
     * The order of assignment does not matter; each argument only has to reach its own field.
     */
    public LinkedTaskViewModel(String status, SiteViewModel siteViewModel, ScheduleViewModel scheduleViewModel,
                               List<LinkedTaskItemViewModel> linkedTaskItems) {
        super();
        this.status = status;
        this.linkedTaskItems = linkedTaskItems;
        this.scheduleViewModel = scheduleViewModel;
        this.siteViewModel = siteViewModel;
    }
    //</editor-fold>

    //<editor-fold desc="property declarations">
    @JsonProperty(value = JsonFieldNames.STATUS)
    public String status;

    @JsonProperty(value = JsonFieldNames.LINKED_TASK_ITEMS)
    public List<LinkedTaskItemViewModel> linkedTaskItems;

    /**
     * Unlike the other keys here, these keep the ViewModel suffix: the JSON keys are
     * "siteViewModel" and "scheduleViewModel".
     */
    @JsonProperty(value = JsonFieldNames.SITE_VIEW_MODEL)
    public SiteViewModel siteViewModel;

    @JsonProperty(value = JsonFieldNames.SCHEDULE_VIEW_MODEL)
    public ScheduleViewModel scheduleViewModel;
    //</editor-fold>

    //<editor-fold desc="json field names">
    public static class JsonFieldNames {
        public static final String STATUS = "status";
        public static final String LINKED_TASK_ITEMS = "linkedTaskItems";
        public static final String SITE_VIEW_MODEL = "siteViewModel";
        public static final String SCHEDULE_VIEW_MODEL = "scheduleViewModel";
    }
    //</editor-fold>
}

/*
 * Holds subscriptions read from JSON together with the schedules, sites and users they refer to.
 * These are sent as separate flat lists rather than nested inside each subscription. A total count
 * and a more-items flag travel with the lists. The constructor keeps each list by reference.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A list of subscriptions together with the schedules, sites and users they refer to.
 */
public class SubscriptionListViewModel extends ErrorListViewModel {
    public static class JsonFieldNames {
        public final static String TOTAL_COUNT = "totalCount";

        public final static String MORE_ITEMS = "moreItems";
        public final static String SUBSCRIPTIONS = "subscriptions";
        public final static String SCHEDULES = "schedules";
        public final static String SITES = "sites";
        public final static String USERS = "users";
    }

    @JsonProperty(JsonFieldNames.TOTAL_COUNT)
    public Integer totalCount;

    /**
     * Primitive, so a response without this key reads as false, while totalCount stays null.
     */
    @JsonProperty(JsonFieldNames.MORE_ITEMS)
    public boolean moreItems;

    /**
     * The four lists are independent; nothing in this class matches a subscription to its
     * schedule, site or user.
     */
    @JsonProperty(JsonFieldNames.SUBSCRIPTIONS)
    public List<SubscriptionViewModel> subscriptions;

    @JsonProperty(JsonFieldNames.SCHEDULES)
    public List<ScheduleViewModel> schedules;

    @JsonProperty(JsonFieldNames.SITES)
    public List<SiteViewModel> sites;

    @JsonProperty(JsonFieldNames.USERS)
    public List<User> users;

    public SubscriptionListViewModel() {
        // For json deserialization
    }

    public SubscriptionListViewModel(final Integer totalCount, final boolean moreItems, final List<SubscriptionViewModel> subscriptions,
                                     final List<ScheduleViewModel> schedules, final List<SiteViewModel> sites, final List<User> users) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.subscriptions = subscriptions;
        this.schedules = schedules;
        this.sites = sites;
        this.users = users;
    }
}

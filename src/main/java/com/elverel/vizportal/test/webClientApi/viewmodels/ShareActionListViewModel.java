/*
 * Describes one page of share activity: a total count and a more-items flag, together with the
 * referenced content, owners, sharers, deleted sharers and share actions. The actions refer to
 * users and content by numeric id, and these side collections hold the matching objects.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;

public class ShareActionListViewModel extends ErrorListViewModel
{
    /**
     * Boxed, so it is null when the key is absent; moreItems below is primitive and falls back to
     * false.
     */
    @JsonProperty(JsonFieldNames.TOTAL_COUNT) public Integer totalCount;
    @JsonProperty(JsonFieldNames.MORE_ITEMS) public boolean moreItems;

    @JsonProperty(JsonFieldNames.CONTENT) public Collection<Content> content;
    /**
     * Owners and sharers both use UserViewModel, so a user who is both may appear in each
     * collection.
     */
    @JsonProperty(JsonFieldNames.OWNERS) public Collection<UserViewModel> owners;
    @JsonProperty(JsonFieldNames.SHARERS) public Collection<UserViewModel> sharers;
    @JsonProperty(JsonFieldNames.DELETED_SHARERS) public Collection<ShareDeletedSharerViewModel> deletedSharers;
    @JsonProperty(JsonFieldNames.SHARE_ACTIONS) public Collection<ShareActionViewModel> shareActions;
    /**
     * Holds plain integer ids, not view objects.
     */
    @JsonProperty(JsonFieldNames.VIEWS_WITH_SHARE_ACTIVITY) public Collection<Integer> viewsWithShareActivity;

    public static class JsonFieldNames
    {
        public static final String TOTAL_COUNT = "totalCount";
        public static final String MORE_ITEMS = "moreItems";
        public static final String CONTENT = "content";
        public static final String OWNERS = "owners";
        public static final String SHARERS = "sharers";
        public static final String DELETED_SHARERS = "deletedSharers";
        public static final String SHARE_ACTIONS = "shareActions";
        public static final String VIEWS_WITH_SHARE_ACTIVITY = "viewsWithShareActivity";
    }
}

/*
 * Records a single share event: who shared which content, when, and with what message, bound from
 * JSON through the nested key constants.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ShareActionViewModel
{
    /**
     * The ids and flag are primitives, so any missing key reads as 0 or false rather than null.
     */
    @JsonProperty(JsonFieldNames.ID) public int id;
    @JsonProperty(JsonFieldNames.MESSAGE) public String message;
    /**
     * Held as the payload's string, not converted to a date.
     */
    @JsonProperty(JsonFieldNames.CREATED_AT) public String createdAt;
    /**
     * Points into the sharers or deletedSharers collection of ShareActionListViewModel, depending
     * on isSharerDeleted.
     */
    @JsonProperty(JsonFieldNames.SHARER_ID) public int sharerId;
    @JsonProperty(JsonFieldNames.IS_SHARER_DELETED) public boolean isSharerDeleted;
    @JsonProperty(JsonFieldNames.CONTENT_ID) public int contentId;
    @JsonProperty(JsonFieldNames.CONTENT_TYPE) public String contentType;

    public static class JsonFieldNames
    {
        public static final String ID = "id";
        public static final String MESSAGE = "message";
        public static final String CREATED_AT = "createdAt";
        public static final String SHARER_ID = "sharerId";
        public static final String IS_SHARER_DELETED = "isSharerDeleted";
        public static final String CONTENT_ID = "contentId";
        public static final String CONTENT_TYPE = "contentType";
    }
}

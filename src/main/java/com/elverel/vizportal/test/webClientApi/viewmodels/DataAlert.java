/*
 * Describes a data alert as JSON: id, title, owner, a nested context, the recipients to display
 * with a separate recipient count, the current user's subscription state, the notification
 * interval and the last-sent value for that user. Keys come from the nested JsonFieldNames
 * constants. The no-argument constructor lets Jackson create an empty instance and fill the public
 * fields, and the full constructor builds one in code. The user field is ignored by JSON and is
 * set only by callers.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Represents a Data Alert that the server returns to the client.
 */
public class DataAlert extends Resource {

    /**
     * Unlike the key holders in DataConnection and Datasource, this one does not extend
     * Resource.JsonFieldNames, so only the keys listed here are reachable through it.
     */
    public static class JsonFieldNames {
        public static final String ID = "id" ;
        public static final String TITLE = "title" ;
        public static final String OWNER_ID = "ownerId" ;
        public static final String CONTEXT = "context";
        public static final String DISPLAY_RECIPIENTS = "displayRecipients";
        public static final String RECIPIENTS_COUNT = "recipientsCount";
        public static final String IS_CURRENT_USER_SUBSCRIBED = "isCurrentUserSubscribed";
        public static final String NOTIFICATION_INTERVAL_IN_MINUTES = "notificationIntervalInMinutes";
        public static final String LAST_SENT_FOR_CURRENT_USER = "lastSentForCurrentUser";
    }

    @JsonProperty(JsonFieldNames.ID ) public String id;
    @JsonProperty(JsonFieldNames.TITLE ) public String title;
    @JsonProperty(JsonFieldNames.OWNER_ID ) public String ownerId;
    @JsonProperty(JsonFieldNames.CONTEXT) public DataAlertContextViewModel context;
    /**
     * The recipient list and recipientsCount come from separate keys, and nothing here keeps them
     * consistent with each other.
     */
    @JsonProperty(JsonFieldNames.DISPLAY_RECIPIENTS) public List<DataAlertRecipientViewModel> displayRecipients;
    @JsonProperty(JsonFieldNames.RECIPIENTS_COUNT) public Integer recipientsCount;
    @JsonProperty(JsonFieldNames.IS_CURRENT_USER_SUBSCRIBED) public Boolean isCurrentUserSubscribed;
    @JsonProperty(JsonFieldNames.NOTIFICATION_INTERVAL_IN_MINUTES) public Integer notificationIntervalInMinutes ;
    /**
     * Kept as raw text rather than Date, so no date parsing happens when it is read.
     */
    @JsonProperty(JsonFieldNames.LAST_SENT_FOR_CURRENT_USER) public String lastSentForCurrentUser;

    @JsonIgnore public com.elverel.vizportal.test.webClientApi.viewmodels.User user;

    public DataAlert()
    {
    }

    /**
     * Copies each argument into the field of the same name. The recipient list is stored by
     * reference, so later changes to the caller's list show through here.
     */
    public DataAlert(String id, String title, String siteId, String ownerId, DataAlertContextViewModel context,
                     List<DataAlertRecipientViewModel> displayRecipients, Integer recipientsCount,
                     Boolean isCurrentUserSubscribed, Integer notificationIntervalInMinutes,
                     String lastSentForCurrentUser) {
        this.id = id;
        this.title = title;
        this.ownerId = ownerId;
        this.context = context;
        this.displayRecipients = displayRecipients;
        this.recipientsCount = recipientsCount;
        this.isCurrentUserSubscribed = isCurrentUserSubscribed;
        this.notificationIntervalInMinutes = notificationIntervalInMinutes;
        this.lastSentForCurrentUser = lastSentForCurrentUser;
    }
}

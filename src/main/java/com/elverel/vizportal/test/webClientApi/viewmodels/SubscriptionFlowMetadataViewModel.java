/*
 * Carries the target, the email subject and message text, and the recipient user ids of a flow
 * subscription, forming the metadata half of SubscriptionFlowViewModel. Every field is a reference
 * type, so a key absent from the JSON leaves its field null.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Target, message and recipients of a flow subscription.
 */
public class SubscriptionFlowMetadataViewModel extends ViewModel {
    public static class JsonFieldNames {
        public final static String TARGET_ID = "targetId";
        public final static String SUBJECT = "subject";
        public final static String MESSAGE = "message";
        public final static String USER_IDS = "userIds";
    }

    @JsonProperty(JsonFieldNames.TARGET_ID)
    public Integer targetId;

    @JsonProperty(JsonFieldNames.SUBJECT)
    public String subject;

    @JsonProperty(JsonFieldNames.MESSAGE)
    public String message;

    @JsonProperty(JsonFieldNames.USER_IDS)
    public List<Integer> userIds;

    public SubscriptionFlowMetadataViewModel() {
        // For json deserialization
    }

    public SubscriptionFlowMetadataViewModel(final Integer targetId, final String subject, final String message, final List<Integer> userIds) {
        this.targetId = targetId;
        this.subject = subject;
        this.message = message;
        // Stores the given list itself, so later edits the caller makes to it show up here.
        this.userIds = userIds;
    }
}

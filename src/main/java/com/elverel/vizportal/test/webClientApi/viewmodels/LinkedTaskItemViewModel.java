/*
 * Describes one step of a linked task for Jackson: its position, whether it runs a flow or an
 * extract, data quality warning settings, failure and email behavior, the content item to run, and
 * a subscription flow. Several Java names are short forms of longer JSON keys, so the
 * JsonFieldNames constants, not the field names, decide what goes over the wire.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LinkedTaskItemViewModel extends ViewModel {

    //<editor-fold desc="constructors">

    public LinkedTaskItemViewModel() {

    }

    /**
     * Callers pass twelve positional values, five of them adjacent booleans.
     * shouldAddDataQualityWarning comes before shouldEnableDQWHighVisibility, so swapping the two
     * still compiles but sets the wrong flags.
     */
    public LinkedTaskItemViewModel(Integer stepNumber, ContentType taskType, String dqwMessage, boolean shouldAddDataQualityWarning,
                                   boolean shouldEnableDQWHighVisibility, boolean shouldStopRemainingTasksOnFailure, boolean userCanEditDQW, boolean shouldObfuscate,
                                   RunFlowTaskBaseViewModel linkedTaskContentItem, Integer linkedTaskStepId, boolean sendEmailWhenDone, SubscriptionFlowViewModel subscriptionFlow) {
        super();
        this.stepNumber = stepNumber;
        this.taskType = taskType;
        this.dqwMessage = dqwMessage;
        // The assignments run in a different order from the parameters, which does no harm because
        // each value goes to its own field by name.
        this.shouldEnableDQWHighVisibility = shouldEnableDQWHighVisibility;
        this.shouldAddDataQualityWarning = shouldAddDataQualityWarning;
        this.shouldStopRemainingTasksOnFailure = shouldStopRemainingTasksOnFailure;
        this.userCanEditDQW = userCanEditDQW;
        this.shouldObfuscate = shouldObfuscate;
        this.linkedTaskContentItem = linkedTaskContentItem;
        this.linkedTaskStepId = linkedTaskStepId;
        this.sendEmailWhenDone = sendEmailWhenDone;
        this.subscriptionFlow = subscriptionFlow;
    }
    //</editor-fold>

    //<editor-fold desc="property declarations">
    @JsonProperty(value = JsonFieldNames.STEP_NUMBER)
    public Integer stepNumber;

    @JsonProperty(value = JsonFieldNames.TASK_TYPE)
    public ContentType taskType;

    /**
     * The Java name dqwMessage is bound to the longer key "dataQualityWarningMessage".
     */
    @JsonProperty(value = JsonFieldNames.DATA_QUALITY_WARNING_MESSAGE)
    public String dqwMessage;

    /**
     * The flags are primitive booleans, so a JSON object without these keys leaves them false,
     * while stepNumber and linkedTaskStepId stay null.
     */
    @JsonProperty(value = JsonFieldNames.SHOULD_ADD_DATA_QUALITY_WARNING)
    public boolean shouldAddDataQualityWarning;

    @JsonProperty(value = JsonFieldNames.SHOULD_ENABLE_DATA_QUALITY_WARNING_HIGH_VISIBILITY)
    public boolean shouldEnableDQWHighVisibility;

    @JsonProperty(value = JsonFieldNames.SHOULD_STOP_REMAINING_TASKS_ON_FAILURE)
    public boolean shouldStopRemainingTasksOnFailure;

    @JsonProperty(value = JsonFieldNames.USER_CAN_EDIT_DATA_QUALITY_WARNING)
    public boolean userCanEditDQW;

    @JsonProperty(value = JsonFieldNames.SHOULD_OBFUSCATE)
    public boolean shouldObfuscate;

    @JsonProperty(value = JsonFieldNames.LINKED_TASK_CONTENT_ITEM)
    public RunFlowTaskBaseViewModel linkedTaskContentItem;

    @JsonProperty(value = JsonFieldNames.LINKED_TASK_STEP_ID)
    public Integer linkedTaskStepId;

    @JsonProperty(value = JsonFieldNames.SEND_EMAIL_WHEN_DONE)
    public boolean sendEmailWhenDone;

    /**
     * Nullable: the constructor stores whatever is passed, including null.
     */
    @JsonProperty(value = JsonFieldNames.SUBSCRIPTION_FLOW)
    public SubscriptionFlowViewModel subscriptionFlow;
    //</editor-fold>

    //<editor-fold desc="json field names">
    public static class JsonFieldNames {
        public static final String STEP_NUMBER = "stepNumber";
        public static final String TASK_TYPE = "taskType";
        public static final String DATA_QUALITY_WARNING_MESSAGE = "dataQualityWarningMessage";
        public static final String SHOULD_ADD_DATA_QUALITY_WARNING = "shouldAddDataQualityWarning";
        public static final String SHOULD_ENABLE_DATA_QUALITY_WARNING_HIGH_VISIBILITY = "shouldEnableDataQualityWarningHighVisibility";
        public static final String SHOULD_STOP_REMAINING_TASKS_ON_FAILURE = "shouldStopRemainingTasksOnFailure";
        public static final String USER_CAN_EDIT_DATA_QUALITY_WARNING = "userCanEditDataQualityWarning";
        public static final String SHOULD_OBFUSCATE = "shouldObfuscate";
        public static final String LINKED_TASK_CONTENT_ITEM = "linkedTaskContentItem";
        public static final String LINKED_TASK_STEP_ID = "linkedTaskStepId";
        public static final String SEND_EMAIL_WHEN_DONE = "sendEmailWhenDone";
        public static final String SUBSCRIPTION_FLOW = "subscriptionFlow";
    }
    //</editor-fold>

    //<editor-fold desc="enums">
    public enum ContentType {
        /**
         * Jackson writes these constants by name, so taskType appears as "Flow" or "Extract" with
         * this exact capitalization.
         */
        Flow,
        Extract
    }
    //</editor-fold>
}

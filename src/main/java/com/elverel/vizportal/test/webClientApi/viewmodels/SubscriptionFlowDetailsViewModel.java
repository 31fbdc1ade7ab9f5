/*
 * Holds the output settings of a flow subscription: the output id and group ids it covers, and
 * four flags for how the output data reaches recipients. It is the details half of
 * SubscriptionFlowViewModel. Jackson fills it through the empty constructor, and code builds it
 * with the six-argument constructor.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Output details of a flow subscription.
 */
public class SubscriptionFlowDetailsViewModel extends ViewModel {
    public static class JsonFieldNames {
        public final static String OUTPUT_ID = "outputId";
        public final static String GROUP_IDS = "groupIds";
        public final static String INCLUDE_OUTPUT_DATA = "includeOutputData";
        public final static String INCLUDE_LINK_TO_OUTPUT_DATA = "includeLinkToOutputData";
        public final static String SHOW_ROWS_IN_EMAIL_BODY = "showRowsInEmailBody";
        public final static String ATTACH_OUTPUT_DATA = "attachOutputData";
    }

    @JsonProperty(JsonFieldNames.OUTPUT_ID)
    public Integer outputId;

    @JsonProperty(JsonFieldNames.GROUP_IDS)
    public List<Integer> groupIds;

    /**
     * Primitive flags default to false, so a JSON body without one of these keys turns that
     * delivery option off.
     */
    @JsonProperty(JsonFieldNames.INCLUDE_OUTPUT_DATA)
    public boolean includeOutputData;

    @JsonProperty(JsonFieldNames.INCLUDE_LINK_TO_OUTPUT_DATA)
    public boolean includeLinkToOutputData;

    @JsonProperty(JsonFieldNames.SHOW_ROWS_IN_EMAIL_BODY)
    public boolean showRowsInEmailBody;

    @JsonProperty(JsonFieldNames.ATTACH_OUTPUT_DATA)
    public boolean attachOutputData;

    public SubscriptionFlowDetailsViewModel() {
        // For json deserialization
    }

    public SubscriptionFlowDetailsViewModel(final Integer outputId, final List<Integer> groupIds, final boolean includeOutputData,
                                            final boolean includeLinkToOutputData, final boolean showRowsInEmailBody, final boolean attachOutputData) {
        this.outputId = outputId;
        // The list is kept by reference, not copied, so the caller's list and this object share
        // changes.
        this.groupIds = groupIds;
        this.includeOutputData = includeOutputData;
        this.includeLinkToOutputData = includeLinkToOutputData;
        this.showRowsInEmailBody = showRowsInEmailBody;
        this.attachOutputData = attachOutputData;
    }
}

/*
 * Jackson-mapped wrapper that nests one FlowOutputStepImplViewModel under "flowOutputStep" beside
 * an optional unified data connection id, plus the inherited error list.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FlowOutputStepViewModel extends ErrorListViewModel {

    public static class JsonFieldNames {

        public static final String FLOW_OUTPUT_STEP = "flowOutputStep";
        public static final String UNIFIED_DATA_CONNECTION_ID = "unifiedDataConnectionId";
    }

    public FlowOutputStepViewModel() {

    }

    /**
     * Holds the given step object by reference, so later edits to it show through this wrapper.
     */
    public FlowOutputStepViewModel(FlowOutputStepImplViewModel flowOutputStep, Integer unifiedDataConnectionId) {
        this.flowOutputStep = flowOutputStep;
        this.unifiedDataConnectionId = unifiedDataConnectionId;
    }

    @JsonProperty(JsonFieldNames.FLOW_OUTPUT_STEP)
    public FlowOutputStepImplViewModel flowOutputStep;

    /**
     * Boxed so an absent id stays null rather than 0.
     */
    @JsonProperty(JsonFieldNames.UNIFIED_DATA_CONNECTION_ID)
    public Integer unifiedDataConnectionId;
}

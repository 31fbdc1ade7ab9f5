/*
 * Jackson-mapped single flow run error carried as one string under "flowRunError", extending
 * ErrorListViewModel; FlowOutputStepRunViewModel holds a list of these.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FlowRunErrorViewModel extends ErrorListViewModel {

    public static class JsonFieldNames {
        public static final String FLOW_RUN_ERROR = "flowRunError";
    }

    public FlowRunErrorViewModel() {

    }

    public FlowRunErrorViewModel(String flowRunError) {
        this.flowRunError = flowRunError;
    }

    @JsonProperty(JsonFieldNames.FLOW_RUN_ERROR)
    public String flowRunError;
}

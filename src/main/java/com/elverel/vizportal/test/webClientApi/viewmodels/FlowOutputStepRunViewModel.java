/*
 * Jackson-mapped result of one flow output step run: a run string, a list of run errors and an
 * incremental flag. The fields use literal names that match the nested constants.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class FlowOutputStepRunViewModel extends ErrorListViewModel {

    @JsonProperty("flowOutputStepRun")
    public String flowOutputStepRun;

    @JsonProperty("errors")
    public List<FlowRunErrorViewModel> errors;

    /**
     * Primitive, so an absent key reads as false.
     */
    @JsonProperty("isIncremental")
    public boolean isIncremental;

    public static class JsonFieldNames {
        public static final String FLOW_OUTPUT_STEP_RUN = "flowOutputStepRun";
        public static final String ERRORS = "errors";
        public static final String IS_INCREMENTAL = "isIncremental";
    }

    public FlowOutputStepRunViewModel() {
    }

    /**
     * Keeps the given errors list reference; a null list stays null.
     */
    public FlowOutputStepRunViewModel(
        String flowOutputStepRun,
        List<FlowRunErrorViewModel> errors,
        boolean isIncremental) {
        this.flowOutputStepRun = flowOutputStepRun;
        this.errors = errors;
        this.isIncremental = isIncremental;
    }

}

package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Has the data necessary to run a flow output step.
 */
public class FlowRunSpecOutputStepViewModel extends ViewModel {

  //<editor-fold desc="constructors">
  public FlowRunSpecOutputStepViewModel() {
  }

  /**
   * Both fields are primitives, so a JSON body missing either key leaves false and 0 rather than
   * null.
   */
  public FlowRunSpecOutputStepViewModel(boolean isIncremental, int flowOutputStepId) {
    super();
    this.isIncremental = isIncremental;
    this.flowOutputStepId = flowOutputStepId;
  }
  //</editor-fold>

  //<editor-fold desc="properties">
  @JsonProperty(value= JsonFieldNames.IS_INCREMENTAL)
  public boolean isIncremental;

  @JsonProperty(value=JsonFieldNames.FLOW_OUTPUT_STEP_ID)
  public int flowOutputStepId;
  //</editor-fold>

  //<editor-fold desc="json names">
  public static class JsonFieldNames {
    public static final String IS_INCREMENTAL = "isIncremental";
    /**
     * This is the key the step id travels under; changing the string changes the wire format.
     */
    public static final String FLOW_OUTPUT_STEP_ID = "flowOutputStepId";
  }
  //</editor-fold>
}

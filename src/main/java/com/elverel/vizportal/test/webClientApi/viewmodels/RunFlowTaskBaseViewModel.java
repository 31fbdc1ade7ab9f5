/*
 * Carries the settings for running a flow task as a Jackson view model: a target id, whether to
 * run all outputs, an incremental flag, output step ids, per-step parameters and a spec id. The
 * no-argument constructor leaves every field at its default, and the full constructor sets all six
 * fields in one call.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class RunFlowTaskBaseViewModel extends ViewModel {
  public RunFlowTaskBaseViewModel() {
  }

  /**
   * The list and map are stored as given, not copied, so later changes by the caller show up in
   * this object.
   */
  public RunFlowTaskBaseViewModel(Integer targetId, boolean runAllOutputs, Boolean isRunAllIncremental,
                                  List<Integer> flowOutputStepIds,
                                  Map<Integer, FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParamsMap,
                                  Integer flowRunSpecId) {
    this.targetId = targetId;
    this.runAllOutputs = runAllOutputs;
    this.isRunAllIncremental = isRunAllIncremental;
    this.flowOutputStepIds = flowOutputStepIds;
    this.flowRunSpecOutputStepParamsMap = flowRunSpecOutputStepParamsMap;
    this.flowRunSpecId = flowRunSpecId;
  }

  @JsonProperty("targetId")
  public Integer targetId;

  /**
   * runAllOutputs is a primitive and reads false when the JSON omits it, while isRunAllIncremental
   * is a Boolean and stays null.
   */
  @JsonProperty("runAllOutputs")
  public boolean runAllOutputs;

  @JsonProperty("isRunAllIncremental")
  public Boolean isRunAllIncremental;

  @JsonProperty("flowOutputStepIds")
  public List<Integer> flowOutputStepIds;

  /**
   * JSON object keys are text, so Jackson turns them into the Integer step ids on reading and back
   * into text on writing.
   */
  @JsonProperty("flowRunSpecOutputStepParamsMap")
  public Map<Integer, FlowRunSpecOutputStepViewModel> flowRunSpecOutputStepParamsMap;

  @JsonProperty("flowRunSpecId")
  public Integer flowRunSpecId;

  public static class JsonFieldNames {
    public static final String TARGET_ID = "targetId";
    public static final String RUN_ALL_OUTPUTS = "runAllOutputs";
    public static final String IS_RUN_ALL_INCREMENTAL = "isRunAllIncremental";
    public static final String FLOW_OUTPUT_STEP_IDS = "flowOutputStepIds";
    public static final String FLOW_RUN_SPEC_OUTPUT_STEP_PARAMS_MAP = "flowRunSpecOutputStepParamsMap";
    public static final String FLOW_RUN_SPEC_ID = "flowRunSpecId";
  }
}

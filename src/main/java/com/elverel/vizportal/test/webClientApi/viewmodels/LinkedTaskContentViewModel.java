/*
 * Bundles a linked task with flows, output steps, output step runs and data connections, each
 * bound by Jackson to a key in JsonFieldNames. The constructor only stores references and does no
 * checking or linking between the pieces, so keeping them consistent is up to whoever builds or
 * reads the object.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.List;

public class LinkedTaskContentViewModel extends ErrorListViewModel {

  //<editor-fold desc="constructors">
  public LinkedTaskContentViewModel() {

  }

  /**
   * Arguments are neither copied nor checked for null, so a null collection is serialized as JSON
   * null, not as an empty array.
   */
  public LinkedTaskContentViewModel(LinkedTaskViewModel linkedTask,
                                    Collection<IdNameViewModel> flows,
                                    Collection<FlowOutputStepViewModel> outputSteps,
                                    Collection<FlowOutputStepRunViewModel> flowOutputStepRuns,
                                    List<DataConnectionViewModel> dataConnections) {
    super();
    this.linkedTask = linkedTask;
    this.flows = flows;
    this.outputSteps = outputSteps;
    this.flowOutputStepRuns = flowOutputStepRuns;
    this.dataConnections = dataConnections;
  }
  //</editor-fold>

  //<editor-fold desc="property declarations">
  @JsonProperty(value = JsonFieldNames.LINKED_TASK)
  public LinkedTaskViewModel linkedTask;

  /**
   * Flows are held only as id and name pairs, not as full flow objects.
   */
  @JsonProperty(value = JsonFieldNames.FLOWS)
  public Collection<IdNameViewModel> flows;

  @JsonProperty(value = JsonFieldNames.OUTPUT_STEPS)
  public Collection<FlowOutputStepViewModel> outputSteps;

  @JsonProperty(value = JsonFieldNames.FLOW_OUTPUT_STEP_RUNS)
  public Collection<FlowOutputStepRunViewModel> flowOutputStepRuns;

  @JsonProperty(value = JsonFieldNames.DATA_CONNECTIONS)
  public List<DataConnectionViewModel> dataConnections;
  //</editor-fold>

  //<editor-fold desc="json field names">
  public static class JsonFieldNames {
    public static final String LINKED_TASK = "linkedTask";
    public static final String FLOWS = "flows";
    public static final String OUTPUT_STEPS = "outputSteps";
    public static final String FLOW_OUTPUT_STEP_RUNS = "flowOutputStepRuns";
    public static final String DATA_CONNECTIONS = "dataConnections";
  }
  //</editor-fold>
}

/*
 * Jackson-mapped record of one flow output step: ids, names, a UUID luid, a deletion flag,
 * incremental flags and two operation-type codes, plus the inherited error list. The nested
 * constants supply every JSON property name, and the all-arguments constructor copies each
 * parameter into its same-named field.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

public class FlowOutputStepImplViewModel extends ErrorListViewModel {

    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String OUTPUT_NAME = "outputName";
        public static final String LUID = "luid";
        public static final String SITE_ID = "siteId";
        public static final String STEP_ID = "stepId";
        public static final String FLOW_ID = "flowId";
        public static final String DATA_CONNECTION_ID = "dataConnectionId";
        public static final String IS_DELETED = "isDeleted";
        public static final String DATASOURCE_ID = "datasourceId";
        public static final String DATA_ROLE_ID = "dataRoleId";
        public static final String IS_INCREMENTAL_ENABLED = "isIncrementalEnabled";
        public static final String IS_INCREMENTAL_DEFAULT = "isIncrementalDefault";
        public static final String OUTPUT_OPERATION_TYPE = "outputOperationType";
        public static final String INCREMENTAL_OUTPUT_OPERATION_TYPE = "incrementalOutputOperationType";
    }

    /**
     * No-argument constructor lets Jackson create the object and then fill the public fields.
     */
    public FlowOutputStepImplViewModel() {
    }

    /**
     * Parameters follow field order, and many share a type: id, siteId, flowId and both operation
     * types are int, and the three flags are boolean. Swapping two of these compiles without
     * error, e.g. passing a flowId where siteId belongs.
     */
    public FlowOutputStepImplViewModel(
            int id,
            String name,
            String outputName,
            UUID luid,
            int siteId,
            String stepId,
            int flowId,
            Integer dataConnectionId,
            boolean isDeleted,
            Integer datasourceId,
            Integer dataRoleId,
            boolean isIncrementalEnabled,
            boolean isIncrementalDefault,
            int outputOperationType,
            int incrementalOutputOperationType) {
        this.id = id;
        this.name = name;
        this.outputName = outputName;
        this.luid = luid;
        this.siteId = siteId;
        this.stepId = stepId;
        this.flowId = flowId;
        this.dataConnectionId = dataConnectionId;
        this.isDeleted = isDeleted;
        this.datasourceId = datasourceId;
        this.dataRoleId = dataRoleId;
        this.isIncrementalEnabled = isIncrementalEnabled;
        this.isIncrementalDefault = isIncrementalDefault;
        this.outputOperationType = outputOperationType;
        this.incrementalOutputOperationType = incrementalOutputOperationType;
    }

    @JsonProperty(JsonFieldNames.ID)
    public int id;

    @JsonProperty(JsonFieldNames.NAME)
    public String name;

    @JsonProperty(JsonFieldNames.OUTPUT_NAME)
    public String outputName;

    /**
     * Jackson reads and writes a UUID as its standard hyphenated string form.
     */
    @JsonProperty(JsonFieldNames.LUID)
    public UUID luid;

    @JsonProperty(JsonFieldNames.SITE_ID)
    public int siteId;

    @JsonProperty(JsonFieldNames.STEP_ID)
    public String stepId;

    @JsonProperty(JsonFieldNames.FLOW_ID)
    public int flowId;

    /**
     * dataConnectionId, datasourceId and dataRoleId are boxed, so a null survives a round trip,
     * while the primitive ints read as 0 when their key is missing.
     */
    @JsonProperty(JsonFieldNames.DATA_CONNECTION_ID)
    public Integer dataConnectionId;

    /**
     * Missing boolean keys leave isDeleted and the incremental flags false.
     */
    @JsonProperty(JsonFieldNames.IS_DELETED)
    public boolean isDeleted;

    @JsonProperty(JsonFieldNames.DATASOURCE_ID)
    public Integer datasourceId;

    @JsonProperty(JsonFieldNames.DATA_ROLE_ID)
    public Integer dataRoleId;

    @JsonProperty(JsonFieldNames.IS_INCREMENTAL_ENABLED)
    public boolean isIncrementalEnabled;

    @JsonProperty(JsonFieldNames.IS_INCREMENTAL_DEFAULT)
    public boolean isIncrementalDefault;

    /**
     * Operation types are carried as raw int codes with no mapping in this class; an absent key
     * reads as 0.
     */
    @JsonProperty(JsonFieldNames.OUTPUT_OPERATION_TYPE)
    public int outputOperationType;

    @JsonProperty(JsonFieldNames.INCREMENTAL_OUTPUT_OPERATION_TYPE)
    public int incrementalOutputOperationType;
}

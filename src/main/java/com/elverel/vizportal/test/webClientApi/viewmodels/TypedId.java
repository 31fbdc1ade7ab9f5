/*
 * Pairs a content type from a fixed enum with a numeric id for JSON.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TypedId extends ViewModel {

    /**
     * Jackson matches enum constants by exact name by default, so user and USER are separate
     * values and each keeps its own spelling when read and written.
     */
    public enum TypedIdType {
        datasource,
        workbook,
        view,
        metric,

        project,
        publishedConnection,
        database,
        user,
        USER,

        group,

        projectMetricTemplate,
        projectWorkbookTemplate,
        projectDatasourceTemplate,
        projectFlowTemplate,
        projectDataRoleTemplate,
        projectPublishedConnectionTemplate,
        projectLensTemplate,
        projectDatabaseTemplate
    }

    @JsonProperty(JsonFieldNames.TYPE)
    public TypedIdType type;
    @JsonProperty(JsonFieldNames.ID)
    public Integer id;

    public static class JsonFieldNames {
        public static final String TYPE = "type";
        public static final String ID = "id";
    }
}

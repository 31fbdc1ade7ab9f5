/*
 * Binds a single table entry, mapping the JSON key "name" onto the field tableName.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DatasourceTableViewModel extends ViewModel {
    public static class JsonFieldNames {
        public static final String TABLE_NAME = "name";
    }

    @JsonProperty( JsonFieldNames.TABLE_NAME )
    public String tableName;
}

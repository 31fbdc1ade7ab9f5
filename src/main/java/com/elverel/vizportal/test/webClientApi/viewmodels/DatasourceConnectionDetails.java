/*
 * Describes how a datasource connects: server name and port, database user name, whether a
 * password is embedded, a file name, a type, a name and a numeric id, each mapped to a JSON key.
 * Its JsonFieldNames extends Resource.JsonFieldNames even though the class itself extends
 * ViewModel, so Resource's key constants are reachable through it.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DatasourceConnectionDetails extends ViewModel {
    @JsonProperty(JsonFieldNames.SERVER_NAME) public String serverName;
    @JsonProperty(JsonFieldNames.SERVER_PORT) public Integer serverPort;
    /**
     * The JSON key is databaseUsername with a lower-case n, which differs in case from the field
     * name. Only the key governs the mapping.
     */
    @JsonProperty(JsonFieldNames.DATABASE_USER_NAME) public String databaseUserName;
    @JsonProperty(JsonFieldNames.HAS_EMBEDDED_PASSWORD) public Boolean hasEmbeddedPassword;
    @JsonProperty(JsonFieldNames.FILENAME) public String fileName;
    @JsonProperty(JsonFieldNames.TYPE) public String type;
    @JsonProperty(JsonFieldNames.NAME) public String name;
    @JsonProperty(JsonFieldNames.ID) public Integer id;

    public static class JsonFieldNames extends Resource.JsonFieldNames {
        public static final String SERVER_NAME = "serverName";
        public static final String SERVER_PORT = "serverPort";
        public static final String DATABASE_USER_NAME = "databaseUsername";
        public static final String HAS_EMBEDDED_PASSWORD = "hasEmbeddedPassword";
        public static final String FILENAME = "fileName";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String ID = "id";
    }
}

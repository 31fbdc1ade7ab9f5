package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A server process as listed by getServerInfo: its type, host and port.
 */
public class WorkerProcessInfo {
    public static class JsonFieldNames {
        public static final String TYPE = "type";
        public static final String HOST = "host";
        public static final String PORT = "port";
    }

    @JsonProperty(JsonFieldNames.TYPE) public String type;
    @JsonProperty(JsonFieldNames.HOST) public String host;
    @JsonProperty(JsonFieldNames.PORT) public Integer port;
}

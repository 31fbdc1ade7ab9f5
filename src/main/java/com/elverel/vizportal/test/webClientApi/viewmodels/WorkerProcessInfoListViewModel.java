/*
 * Binds a response listing worker processes, each bound as a WorkerProcessInfo, together with the
 * worker host names as plain strings, under the keys named in JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class WorkerProcessInfoListViewModel extends ErrorListViewModel
{
    /**
     * WorkerProcessInfoListViewModel json fields.
     *
     */
    public static class JsonFieldNames
    {
        public static final String PROCESSES = "processes";

        public static final String WORKER_HOSTS = "workerHosts";
    }

    @JsonProperty(JsonFieldNames.PROCESSES)
    public List<WorkerProcessInfo> processes;

    @JsonProperty(JsonFieldNames.WORKER_HOSTS)
    public List<String> workerHosts;
}

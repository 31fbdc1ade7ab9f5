/*
 * Binds a worker process status response: a status string, counts of failed and pending transfers
 * and a sync timestamp, all under keys from JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("javadoc")
public class WorkerProcessStatusViewModel extends ErrorListViewModel
{
    /**
     * WorkerProcessStatusViewModel json fields.
     *
     */
    public static class JsonFieldNames
    {
        public static final String STATUS = "status";

        public static final String FAILED_TRANSFERS = "failedTransfers";

        public static final String PENDING_TRANSFERS = "pendingTransfers";

        public static final String SYNC_TIMESTAMP = "syncTimestamp";
    }

    @JsonProperty(JsonFieldNames.STATUS)
    public String status;

    /**
     * Boxed counts, so a missing key leaves null rather than zero; callers must check before
     * unboxing.
     */
    @JsonProperty(JsonFieldNames.FAILED_TRANSFERS)
    public Integer failedTransfers;

    @JsonProperty(JsonFieldNames.PENDING_TRANSFERS)
    public Integer pendingTransfers;

    /**
     * Kept as the raw JSON text; nothing here parses it into a time value.
     */
    @JsonProperty(JsonFieldNames.SYNC_TIMESTAMP)
    public String syncTimestamp;
}

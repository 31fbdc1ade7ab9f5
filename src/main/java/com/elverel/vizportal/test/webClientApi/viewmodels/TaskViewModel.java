/*
 * Represents one task as JSON, with Integer ids for the task, schedule and target but a String
 * siteId. The three name fields at the end never come from JSON, and no constructor sets them, so
 * they stay null until other code assigns them.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TaskViewModel extends ErrorListViewModel {
    @JsonProperty(JsonFieldNames.ID)
    public Integer id;
    @JsonProperty(JsonFieldNames.PRIORITY)
    public Integer priority;
    @JsonProperty(JsonFieldNames.TYPE)
    public String type;
    @JsonProperty(JsonFieldNames.SITE_ID)
    public String siteId;
    /**
     * Integer here, while SubscriptionViewModel keeps scheduleId as a string, so comparing the two
     * needs a conversion.
     */
    @JsonProperty(JsonFieldNames.SCHEDULE_ID)
    public Integer scheduleId;
    @JsonProperty(JsonFieldNames.TARGET_ID)
    public Integer targetId;
    @JsonProperty(JsonFieldNames.TARGET_TYPE)
    public String targetType;
    /**
     * Both run times stay raw strings with no date parsing.
     */
    @JsonProperty(JsonFieldNames.LAST_RUN_AT)
    public String lastRunAt;
    @JsonProperty(JsonFieldNames.RUN_NEXT_AT)
    public String runNextAt;

    @JsonIgnore
    public String scheduleName;
    @JsonIgnore
    public String siteName;
    @JsonIgnore
    public String targetName;

    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String PRIORITY = "priority";
        public static final String TYPE = "type";
        public static final String SITE_ID = "siteId";
        public static final String SCHEDULE_ID = "scheduleId";
        public static final String TARGET_ID = "targetId";
        public static final String TARGET_NAME = "targetName";
        public static final String TARGET_TYPE = "targetType";
        public static final String LAST_RUN_AT = "lastRunAt";
        public static final String RUN_NEXT_AT = "runNextAt";
    }

    public TaskViewModel() {
    }

    /**
     * Sets the nine JSON-bound fields in order; the three name fields stay null.
     */
    public TaskViewModel(Integer id, Integer priority, String type, String siteId, Integer scheduleId, Integer targetId, String targetType, String lastRunAt, String runNextAt) {
        this.id = id;
        this.priority = priority;
        this.type = type;
        this.siteId = siteId;
        this.scheduleId = scheduleId;
        this.targetId = targetId;
        this.targetType = targetType;
        this.lastRunAt = lastRunAt;
        this.runNextAt = runNextAt;
    }

}

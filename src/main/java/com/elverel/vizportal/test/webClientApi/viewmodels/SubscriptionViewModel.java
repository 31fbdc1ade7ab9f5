/*
 * Carries one subscription record between Java objects and JSON. Jackson binds each public field
 * to the key named by the matching JsonFieldNames constant, and timestamps such as lastSentAt stay
 * raw strings. The site, schedule and user fields are left out of JSON and hold related objects
 * that a caller attaches after reading. Jackson uses the no-argument constructor, while the two
 * argument constructors build an instance directly, the shorter one delegating to the longer.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SubscriptionViewModel extends ErrorListViewModel {
    /**
     * Every id here, including siteId, userId and scheduleId, is a string, and none is checked
     * against the ignored site, schedule and user objects below.
     */
    @JsonProperty(JsonFieldNames.ID)
    public String id;
    @JsonProperty(JsonFieldNames.SUBJECT)
    public String subject;
    @JsonProperty(JsonFieldNames.SITE_ID)
    public String siteId;
    @JsonProperty(JsonFieldNames.USER_ID)
    public String userId;
    @JsonProperty(JsonFieldNames.SCHEDULE_ID)
    public String scheduleId;
    /**
     * Both timestamps are copied as text with no date parsing, so whatever format the JSON carries
     * is kept as is.
     */
    @JsonProperty(JsonFieldNames.LAST_SENT_AT)
    public String lastSentAt;
    @JsonProperty(JsonFieldNames.RUN_NEXT_AT)
    public String runNextAt;
    @JsonProperty(JsonFieldNames.TARGET_PATH)
    public String targetPath;
    @JsonProperty(JsonFieldNames.TARGET_NAME)
    public String targetName;
    @JsonProperty(JsonFieldNames.TARGET_TYPE)
    public String targetType;
    @JsonProperty(JsonFieldNames.TARGET_ID)
    public String targetId;
    /**
     * The condition type and condition travel as opaque strings that nothing in this class
     * interprets.
     */
    @JsonProperty(JsonFieldNames.DATA_CONDITION_TYPE)
    public String dataConditionType;
    @JsonProperty(JsonFieldNames.DATA_CONDITION)
    public String dataCondition;
    /**
     * Neither constructor sets dataSpecification, so it gets a value only from JSON or by direct
     * assignment.
     */
    @JsonProperty(JsonFieldNames.DATA_SPECIFICATION)
    public String dataSpecification;
    @JsonProperty(JsonFieldNames.DETAILED_MESSAGE)
    public String detailedMessage;
    /**
     * The flags are boxed Booleans, so a key missing from the JSON leaves null, which callers must
     * tell apart from false.
     */
    @JsonProperty(JsonFieldNames.FAILED)
    public Boolean failed;
    @JsonProperty(JsonFieldNames.SUSPENDED)
    public Boolean suspended;
    @JsonProperty(JsonFieldNames.ATTACH_IMAGE)
    public Boolean attachImage;
    @JsonProperty(JsonFieldNames.ATTACH_PDF)
    public Boolean attachPdf;
    /**
     * As with dataSpecification, no constructor sets the two page layout fields.
     */
    @JsonProperty(JsonFieldNames.PAGE_ORIENTATION)
    public String pageOrientation;
    @JsonProperty(JsonFieldNames.PAGE_SIZE_OPTION)
    public String pageSizeOption;

    /**
     * Jackson ignores these three fields when reading and writing, so they stay null until a
     * caller resolves siteId, scheduleId and userId to objects itself.
     */
    @JsonIgnore
    public SiteViewModel site;
    @JsonIgnore
    public ScheduleViewModel schedule;
    @JsonIgnore
    public User user;

    /**
     * Each constant is used as an annotation value above, so renaming a key here changes the JSON
     * name of its field.
     */
    public static class JsonFieldNames {
        public static final String ID = "id";
        public static final String SUBJECT = "subject";
        public static final String SITE_ID = "siteId";
        public static final String USER_ID = "userId";
        public static final String SCHEDULE_ID = "scheduleId";
        public static final String LAST_SENT_AT = "lastSentAt";
        public static final String RUN_NEXT_AT = "runNextAt";
        public static final String TARGET_PATH = "targetPath";
        public static final String TARGET_NAME = "targetName";
        public static final String TARGET_TYPE = "targetType";
        public static final String TARGET_ID = "targetId";
        public static final String DATA_CONDITION_TYPE = "dataConditionType";
        public static final String DATA_CONDITION = "dataCondition";
        public static final String DATA_SPECIFICATION = "dataSpecification";
        public static final String DETAILED_MESSAGE = "detailedMessage";
        public static final String FAILED = "failed";
        public static final String SUSPENDED = "suspended";
        public static final String ATTACH_IMAGE = "attachImage";
        public static final String ATTACH_PDF = "attachPdf";
        public static final String PAGE_ORIENTATION = "pageOrientation";
        public static final String PAGE_SIZE_OPTION = "pageSizeOption";
    }

    /**
     * Jackson builds the object with this constructor and then sets the fields one by one.
     */
    public SubscriptionViewModel() {
    }


    /**
     * Passes null for attachImage and attachPdf. For example, failed=false and suspended=true give
     * an object whose attachment flags are null, not false.
     */
    public SubscriptionViewModel(String id, String subject, String siteId, String userId, String scheduleId, String lastSentAt, String runNextAt, String targetPath, String targetName, String targetType, String targetId, String dataConditionType, String dataCondition, String detailedMessage, Boolean failed, Boolean suspended) {
        this(id, subject, siteId, userId, scheduleId, lastSentAt, runNextAt, targetPath, targetName, targetType, targetId, dataConditionType, dataCondition, detailedMessage, failed, suspended, null, null);
    }

    /**
     * Assigns each argument to the field of the same name; dataSpecification, pageOrientation,
     * pageSizeOption and the three ignored objects are left null.
     */
    public SubscriptionViewModel(String id, String subject, String siteId, String userId, String scheduleId, String lastSentAt, String runNextAt, String targetPath, String targetName, String targetType, String targetId, String dataConditionType, String dataCondition, String detailedMessage, Boolean failed, Boolean suspended, Boolean attachImage, Boolean attachPdf) {
        this.id = id;
        this.subject = subject;
        this.siteId = siteId;
        this.userId = userId;
        this.scheduleId = scheduleId;
        this.lastSentAt = lastSentAt;
        this.runNextAt = runNextAt;
        this.targetPath = targetPath;
        this.targetName = targetName;
        this.targetType = targetType;
        this.targetId = targetId;
        this.dataConditionType = dataConditionType;
        this.dataCondition = dataCondition;
        this.detailedMessage = detailedMessage;
        this.failed = failed;
        this.suspended = suspended;
        this.attachImage = attachImage;
        this.attachPdf = attachPdf;
    }
}

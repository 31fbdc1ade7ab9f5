/*
 * Describes one datasource as JSON, on top of the fields inherited from Resource: ids, connection
 * type and details, extract and alert flags, refresh and modification times, links, usage counts,
 * certification details and an extract encryption state. Each mapped field takes its key from the
 * nested JsonFieldNames, which extends Resource.JsonFieldNames so the parent's keys stay
 * reachable. Three fields are ignored by JSON and set only by code, two of them through chained
 * setters. Usage counters start at zero, so a payload that omits them still yields numbers.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collection;
import java.util.Date;

public class Datasource extends Resource {

    /**
     * Pattern for ISO-8601 timestamps, from a four-digit year down to milliseconds, ending in a
     * literal Z. It is package-private, and no annotation here attaches it to the Date fields.
     */
    static final String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static class JsonFieldNames extends Resource.JsonFieldNames {
        public static final String WORKBOOK_ID = "workbookId";
        public static final String DATASOURCE_ID = "datasourceId";
        public static final String CONNECTION_TYPE = "connectionType";
        public static final String HAS_EXTRACTS = "hasExtracts";
        public static final String LAST_REFRESH_AT = "lastRefreshedAt";
        public static final String TYPE_DISPLAY_NAME = "connectionTypeDisplayName";
        public static final String DESCRIPTION = "description";
        public static final String DOWNLOAD_URL = "downloadUrl";
        public static final String REPOSITORY_URL = "repositoryUrl";
        public static final String HAS_ALERT = "hasAlert";
        public static final String HAS_INCREMENTAL_EXTRACT = "hasIncrementalExtract";
        public static final String IS_PUBLISHED = "isPublished";
        public static final String CONNECTION_EDITABLE = "connectionEditable";
        public static final String CONNECTION_OAUTH = "connectionOAuth";
        public static final String CONNECTION_DETAILS = "connectionDetails";
        public static final String CONNECTION_TYPE_EDITABLE = "connectionTypeEditable";
        public static final String HITS_TOTAL = "hitsTotal";
        public static final String FAVORITES_TOTAL = "favoritesTotal";
        public static final String HITS_LAST_ONE_MONTH_TOTAL = "HitsLastOneMonthsTotal";
        public static final String HITS_LAST_THREE_MONTHS_TOTAL = "hitsLastThreeMonthsTotal";
        public static final String HITS_LAST_TWELVE_MONTHS_TOTAL = "hitsLastTwelveMonthsTotal";
        public static final String USAGE_INFO = "usageInfo";
        public static final String REFRESH_MODE = "refreshMode";
        public static final String DATASOURCE_MODIFIED_AT = "datasourceModifiedAt";
        public static final String WORKBOOK_NAME = "workbookName";
        public static final String CERTIFICATION_DETAILS = "certificationDetails";
        public static final String EXTRACTENCYPTIONSTATE = "extractEncryptionState";
    }

    /**
     * workbookId and datasourceId are Integer, so a missing key leaves null rather than 0.
     */
    @JsonProperty(JsonFieldNames.WORKBOOK_ID)
    public Integer workbookId;

    @JsonProperty(JsonFieldNames.DATASOURCE_ID)
    public Integer datasourceId;

    @JsonProperty(JsonFieldNames.CONNECTION_TYPE)
    public String connectionType;

    @JsonProperty(JsonFieldNames.HAS_EXTRACTS)
    public Boolean hasExtracts;

    /**
     * lastRefreshAt and modifiedAt are read by Jackson's standard Date handling. Their field names
     * differ from their keys, lastRefreshedAt and datasourceModifiedAt, and only the key governs
     * the mapping.
     */
    @JsonProperty(JsonFieldNames.LAST_REFRESH_AT)
    public Date lastRefreshAt;

    @JsonProperty(JsonFieldNames.DATASOURCE_MODIFIED_AT)
    public Date modifiedAt;

    @JsonProperty(JsonFieldNames.TYPE_DISPLAY_NAME)
    public String connectionTypeDisplayName;

    @JsonProperty(JsonFieldNames.DESCRIPTION)
    public String description;

    @JsonProperty(JsonFieldNames.DOWNLOAD_URL)
    public String downloadUrl;

    @JsonProperty(JsonFieldNames.REPOSITORY_URL)
    public String repositoryUrl;

    @JsonProperty(JsonFieldNames.HAS_ALERT)
    public Boolean hasAlert;

    @JsonProperty(JsonFieldNames.HAS_INCREMENTAL_EXTRACT)
    public Boolean hasIncrementalExtract;

    @JsonProperty(JsonFieldNames.CONNECTION_DETAILS)
    public DatasourceConnectionDetails connectionDetails;

    @JsonProperty(JsonFieldNames.CONNECTION_EDITABLE)
    public Boolean connectionEditable;

    @JsonProperty(JsonFieldNames.CONNECTION_OAUTH)
    public Boolean connectionOAuth;

    @JsonProperty(JsonFieldNames.CONNECTION_TYPE_EDITABLE)
    public Boolean connectionTypeEditable;

    /**
     * projectName, tags and formatedSize are never read from or written to JSON. They stay null
     * until code sets them.
     */
    @JsonIgnore
    public String projectName;

    @JsonIgnore
    public Collection<String> tags;

    @JsonIgnore
    public String formatedSize;

    /**
     * Stores the given text and returns this instance so calls can be chained, for example new
     * Datasource().setName("Sales").setFormatedSize("2 MB").
     */
    public Datasource setFormatedSize(String size)
    {
        this.formatedSize = size;
        return this;
    }

    /**
     * Assigns the name field that Datasource gets from Resource and returns this for chaining.
     * Whether name reaches JSON depends on Resource's own mapping.
     */
    public Datasource setName(String name)
    {
        this.name = name;
        return this;
    }

    @JsonProperty(JsonFieldNames.USAGE_INFO) public DatasourceUsageInfoViewModel usageInfo;
    @JsonProperty(JsonFieldNames.REFRESH_MODE) public String refreshMode;
    @JsonProperty(JsonFieldNames.FAVORITES_TOTAL) public Long favoritesTotal;
    /**
     * Field initializers run at construction, before Jackson assigns anything. A payload without
     * these keys leaves hitsTotal at 0 and the three period counts at 0L. An explicit JSON null
     * still overwrites them with null.
     */
    @JsonProperty(JsonFieldNames.HITS_TOTAL) public Integer hitsTotal = 0;
    @JsonProperty(JsonFieldNames.HITS_LAST_ONE_MONTH_TOTAL) public Long hitsLastOneMonthTotal = 0L;
    @JsonProperty(JsonFieldNames.HITS_LAST_THREE_MONTHS_TOTAL) public Long hitsLastThreeMonthsTotal = 0L;
    @JsonProperty(JsonFieldNames.HITS_LAST_TWELVE_MONTHS_TOTAL) public Long hitsLastTwelveMonthsTotal = 0L;
    @JsonProperty(JsonFieldNames.WORKBOOK_NAME) public String workbookName;
    @JsonProperty(JsonFieldNames.CERTIFICATION_DETAILS) public CertificationDetails certificationDetails;

    /**
     * favoritesTotal gets its zero here rather than at its declaration, with the same effect: an
     * instance read from JSON without favoritesTotal reports 0.
     */
    public Datasource()
    {
        favoritesTotal = 0L;
    }

    /**
     * Declared after the constructor but mapped like the other annotated fields. The encryption
     * state is kept as raw text.
     */
    @JsonProperty(JsonFieldNames.EXTRACTENCYPTIONSTATE) public String extractEncryptionState;
}

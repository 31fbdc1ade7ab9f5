/*
 * Maps the full detail record of one data source, covering identity, owner, tags, project,
 * timestamps, connection and refresh details, extract flags, certification and links, from JSON
 * keys named in the nested constants class. Nested parts such as Owner, ProjectContainer,
 * DatasourceConnectionDetails and CertificationDetails are bound through their own mappings. It
 * extends ViewModel rather than ErrorListViewModel, so no error-list fields are inherited. Every
 * flag is a boxed Boolean, so a missing key leaves null rather than false.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

public class SingleDatasourceViewModel extends ViewModel
{
    @JsonProperty(JsonFieldNames.NAME)                          public String name;
    /**
     * Both id and datasourceID are plain strings bound from separate keys, "id" and
     * "datasourceId".
     */
    @JsonProperty(JsonFieldNames.ID)                            public String id;
    @JsonProperty(JsonFieldNames.OWNER)                         public Owner owner;
    /**
     * A List here, whereas SingleViewViewModel binds its tags into a String array.
     */
    @JsonProperty(JsonFieldNames.TAGS)                          public List<String> tags;
    @JsonProperty(JsonFieldNames.DESCRIPTION)                   public String description;
    /**
     * These timestamps are java.util.Date, unlike the string timestamps in the project and view
     * models, so the incoming values must be in a form the mapper's date handling accepts.
     */
    @JsonProperty(JsonFieldNames.CREATED_AT)                    public Date createdAt;
    /**
     * Reads the JSON key "isHierarchical" as given in the constant below.
     */
    @JsonProperty(JsonFieldNames.IS_HIERARCHIAL)                public Boolean isHierarchial;
    @JsonProperty(JsonFieldNames.PROJECT)                       public ProjectContainer project;
    @JsonProperty(JsonFieldNames.REPOSITORY_URL)                public String repositoryUrl;
    @JsonProperty(JsonFieldNames.DATASOURCEID)                  public String datasourceID;
    @JsonProperty(JsonFieldNames.UPDATED_AT)                    public Date updatedAt;
    @JsonProperty(JsonFieldNames.CONNECTIONOAUTH)               public Boolean connectionOAuth;
    @JsonProperty(JsonFieldNames.CONNECTIONTYPE_EDITABLE)       public Boolean connectionTypeEditable;
    /**
     * Another Date field, so it follows the same rule on the accepted date format as createdAt.
     */
    @JsonProperty(JsonFieldNames.LAST_REFRESHED_AT)             public Date lastRefreshedAt;
    @JsonProperty(JsonFieldNames.HAS_INCREMENTAL_EXTRACT)       public Boolean hasIncrementalExtract;
    @JsonProperty(JsonFieldNames.DATSOURCE_MODIFIED_AT)         public Date datasourceModifiedAt;
    /**
     * A nested object bound through its own type's mapping.
     */
    @JsonProperty(JsonFieldNames.CONNECTION_DETAILS)            public DatasourceConnectionDetails connectionDetails;
    @JsonProperty(JsonFieldNames.CONNECTIONTYPE_DISPLAYNAME)    public String connectionTypeDisplayName;
    @JsonProperty(JsonFieldNames.NEWWORKBOOK_URL)               public String newWorkbookUrl;
    @JsonProperty(JsonFieldNames.CONNECTIONTYPE)                public String connectionType;
    /**
     * The refresh mode is kept as a free-form string, with no enum check.
     */
    @JsonProperty(JsonFieldNames.REFRESHMODE)                   public String refreshMode;
    @JsonProperty(JsonFieldNames.HAS_ALERT)                     public Boolean hasAlert;
    @JsonProperty(JsonFieldNames.FAVORITE)                      public Boolean favorite;
    @JsonProperty(JsonFieldNames.DOWNLOAD_URL)                  public String downloadUrl;
    @JsonProperty(JsonFieldNames.HAS_EXTRACTS)                  public Boolean hasExtracts;
    /**
     * Nested certification data bound through CertificationDetails' own mapping.
     */
    @JsonProperty(JsonFieldNames.CERTIFICATION_DETAILS)         public CertificationDetails certificationDetails;
    /**
     * Kept as the raw string; no duration parsing happens here.
     */
    @JsonProperty(JsonFieldNames.EXPECTED_REFRESH_DURATION)     public String expectedRefreshDuration;

    /**
     * The key strings are the only contract with the payload; renaming a Java field is harmless,
     * but changing a string here changes which key is read.
     */
    public static class JsonFieldNames
    {
        public static final String NAME = "name";
        public static final String ID = "id";
        public static final String OWNER = "owner";
        public static final String TAGS = "tags";
        public static final String DESCRIPTION = "description";
        public static final String CREATED_AT = "createdAt";
        public static final String IS_HIERARCHIAL = "isHierarchical";
        public static final String PROJECT = "project";
        public static final String REPOSITORY_URL = "repositoryUrl";
        public static final String DATASOURCEID = "datasourceId";
        public static final String UPDATED_AT = "updatedAt";
        public static final String CONNECTIONOAUTH = "connectionOAuth";
        public static final String CONNECTIONTYPE_EDITABLE = "connectionTypeEditable";
        public static final String LAST_REFRESHED_AT = "lastRefreshedAt";
        public static final String HAS_INCREMENTAL_EXTRACT = "hasIncrementalExtract";
        /**
         * The constant's spelling differs from its field, but the key string
         * "datasourceModifiedAt" is what Jackson matches.
         */
        public static final String DATSOURCE_MODIFIED_AT = "datasourceModifiedAt";
        public static final String CONNECTION_DETAILS = "connectionDetails";
        public static final String CONNECTIONTYPE_DISPLAYNAME = "connectionTypeDisplayName";
        public static final String NEWWORKBOOK_URL = "newWorkbookUrl";
        public static final String CONNECTIONTYPE = "connectionType";
        public static final String REFRESHMODE = "refreshMode";
        public static final String HAS_ALERT = "hasAlert";
        public static final String FAVORITE = "favorite";
        public static final String DOWNLOAD_URL = "downloadUrl";
        public static final String HAS_EXTRACTS = "hasExtracts";
        public static final String CERTIFICATION_DETAILS = "certificationDetails";
        public static final String EXPECTED_REFRESH_DURATION = "expectedRefreshDuration";
    }
}

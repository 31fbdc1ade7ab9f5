/*
 * Describes one data connection as JSON: its type and display name, last update time, datasource
 * and owner ids, OAuth and editability flags, and nested connection details. Its JsonFieldNames
 * extends Resource.JsonFieldNames, so the parent's key constants can also be reached through
 * DataConnection.JsonFieldNames.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class DataConnection extends Resource
{
   @JsonProperty(JsonFieldNames.CONNECTION_TYPE) public String connectionType;
   @JsonProperty(JsonFieldNames.CONNECTION_TYPE_DISPLAY_NAME) public String connectionTypeDisplayName; 
   /**
    * Filled by Jackson's standard Date handling, so the accepted text or number form depends on
    * how the mapper is configured.
    */
   @JsonProperty(JsonFieldNames.UPDATED_AT) public Date updatedAt;
   /**
    * datasourceId is a String here, while Datasource keeps its own datasourceId as Integer.
    */
   @JsonProperty(JsonFieldNames.DATASOURCEID) public String datasourceId;
   @JsonProperty(JsonFieldNames.ID) public String id;
   @JsonProperty(JsonFieldNames.OWNER_ID) public String ownerId; 
   /**
    * These Boolean wrappers stay null when the key is absent, which is distinct from false.
    */
   @JsonProperty(JsonFieldNames.CONNECTION_OAUTH) public Boolean connectionOAuth;
   @JsonProperty(JsonFieldNames.CONNECTION_TYPE_EDITABLE) public Boolean connectionTypeEditable;
   @JsonProperty(JsonFieldNames.CONNECTION_DETAILS) public DatasourceConnectionDetails connectionDetails;
   
   public static class JsonFieldNames extends Resource.JsonFieldNames
    {
      public static final String CONNECTION_TYPE = "connectionType";
      public static final String UPDATED_AT = "updatedAt";
      public static final String DATASOURCEID = "datasourceId";
      public static final String ID = "id";
      public static final String OWNER_ID = "ownerId";
      public static final String CONNECTION_TYPE_DISPLAY_NAME = "connectionTypeDisplayName";
      public static final String CONNECTION_OAUTH= "connectionOAuth";
      public static final String CONNECTION_TYPE_EDITABLE = "connectionTypeEditable";
      public static final String CONNECTION_DETAILS = "connectionDetails";
    }

}

/*
 * Carries a single data connection as one string, together with two flags: whether the connection
 * type is editable and whether it uses OAuth. It sits beside what ErrorListViewModel holds.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DataConnectionViewModel extends ErrorListViewModel
{
   @JsonProperty(JsonFieldNames.DATA_CONNECTION) public String dataConnection;
   /**
    * Both flags are primitives, so absent keys read as false. Their JSON keys keep the is prefix,
    * unlike the connectionTypeEditable and connectionOAuth keys in DataConnection.
    */
   @JsonProperty(JsonFieldNames.IS_CONNECTION_TYPE_EDITABLE) public boolean isConnectionTypeEditable;
   @JsonProperty(JsonFieldNames.IS_CONNECTION_OAUTH) public boolean isConnectionOAuth;

   public DataConnectionViewModel() {
   }

   public DataConnectionViewModel(String dataConnection, boolean isConnectionTypeEditable, boolean isConnectionOAuth) {
      this.dataConnection = dataConnection;
      this.isConnectionTypeEditable = isConnectionTypeEditable;
      this.isConnectionOAuth = isConnectionOAuth;
   }

   public static class JsonFieldNames {
      public static final String DATA_CONNECTION = "dataConnection";
      public static final String IS_CONNECTION_TYPE_EDITABLE = "isConnectionTypeEditable";
      public static final String IS_CONNECTION_OAUTH = "isConnectionOAuth";
   }
}

/*
 * Holds a page of data connections together with users, workbooks and datasources as separate side
 * lists, plus a total count and a more-items flag. Nothing here links an entry in one list to an
 * entry in another.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DataConnectionListViewModel extends ErrorListViewModel
{
   @JsonProperty(JsonFieldNames.TOTAL_COUNT) public Integer totalCount;
   @JsonProperty(JsonFieldNames.MORE_ITEMS) public Boolean moreItems;
   @JsonProperty(JsonFieldNames.DATA_CONNECTION) public List<DataConnection> dataConnections;
   /**
    * User resolves to the class in this package, the same type that DataAlert names by its fully
    * qualified name.
    */
   @JsonProperty(JsonFieldNames.USERS) public List<User> users;
   @JsonProperty(JsonFieldNames.WORKBOOKS) public List<Workbook> workbooks;
   @JsonProperty(JsonFieldNames.DATASOURCES) public List<Datasource> datasources;

   public static class JsonFieldNames
   {
      public static final String TOTAL_COUNT = "totalCount";
      public static final String MORE_ITEMS = "moreItems";
      public static final String DATA_CONNECTION = "dataConnections";
      public static final String USERS = "users";
      public static final String WORKBOOKS = "workbooks";
      public static final String DATASOURCES = "datasources";
   }
}

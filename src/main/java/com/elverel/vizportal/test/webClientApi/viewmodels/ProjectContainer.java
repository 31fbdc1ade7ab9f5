/*
 * A flat project record in which every value, including id and createdAt, is a plain string. It
 * does not extend Resource, so none of Resource's typed keys apply.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProjectContainer{
	public  static class JsonFieldNames {
        public static final String NAME = "name";
        public static final String ID = "id";
        public static final String DESCRIPTION = "description";
        public static final String OWNER_ID = "ownerId";
        public static final String CREATED_AT = "createdAt";
    }

    @JsonProperty(JsonFieldNames.NAME) public String name;
    @JsonProperty(JsonFieldNames.ID) public String id;
    @JsonProperty(JsonFieldNames.DESCRIPTION)  public String description;
    @JsonProperty(JsonFieldNames.OWNER_ID)  public String ownerId;
    @JsonProperty(JsonFieldNames.CREATED_AT)   public String createdAt;
}

/*
 * The base record for site content, with id, luid, site, type, name, owner, parent and timestamps;
 * subclasses add their own keys. Jackson maps the annotated fields, while ownerName stays out of
 * JSON and is set only in code. The copy constructor lets template subclasses be built from an
 * existing Resource.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Resource {
	/**
	 * Jackson maps enum values by their constant names, so the JSON "type" must match a constant
	 * exactly as spelled here, including PROJCT_DATASOURCE_TEMPLATE.
	 */
	public enum Type{
	    WORKBOOK, VIEW, DATASOURCE, PROJECT, PROJECT_WORKBOOK_TEMPLATE,
	    PROJCT_DATASOURCE_TEMPLATE, PERSONAL_SPACE, DATABASE
	}
	
	public static class JsonFieldNames{
		public static final String ID = "id";
        public static final String LUID = "luid";
        public static final String SITE_ID = "siteId";
        public static final String TYPE = "type";
        public static final String NAME = "name";
        public static final String OWNER_ID = "ownerId";
        public static final String PARENT = "parent";
        public static final String CREATED_AT = "createdAt";
        public static final String UPDATED_AT = "updatedAt";
	}
	
	@JsonProperty(JsonFieldNames.ID) public Integer id;
    @JsonProperty(JsonFieldNames.LUID) public String luid;
    @JsonProperty(JsonFieldNames.SITE_ID) public Integer siteId;
    @JsonProperty(JsonFieldNames.TYPE) public Type type;
    @JsonProperty(JsonFieldNames.NAME) public String name;
    @JsonProperty(JsonFieldNames.OWNER_ID) public Integer ownerId;
    /**
     * Nested Resource, so a parent chain is deserialized recursively, one level per parent object
     * in the JSON.
     */
    @JsonProperty(JsonFieldNames.PARENT) public Resource parent;
    @JsonProperty(JsonFieldNames.CREATED_AT) public Date createdAt;
    @JsonProperty(JsonFieldNames.UPDATED_AT) public Date updatedAt;
    /**
     * Excluded from JSON both ways, so it is null after deserialization until code assigns it.
     */
    @JsonIgnore public String ownerName;

    public Resource() {
        
    }
    
    /**
     * Takes no luid parameter, so objects built here start with luid null.
     */
    public Resource(Integer id, Integer siteId, Type type, String name, Integer ownerId, Resource parent, Date createdAt, Date updatedAt, String ownerName) {
        this.id = id;
        this.siteId = siteId;
        this.type = type;
        this.name = name;
        this.ownerId = ownerId;
        this.parent = parent;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.ownerName = ownerName;
    }
    
    /**
     * A shallow copy through the constructor above: parent and the Date objects are shared with
     * baseResource, not duplicated. A null baseResource throws NullPointerException.
     */
    public Resource(Resource baseResource) {
        this(baseResource.id, baseResource.siteId, baseResource.type, baseResource.name, baseResource.ownerId, baseResource.parent, baseResource.createdAt, baseResource.updatedAt, baseResource.ownerName);
    }
}

/*
 * Records a recently used object by id, type and last access time. Its JsonFieldNames extends
 * Resource's key constants, but the class itself does not extend Resource and binds only three
 * keys.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class RecentlyUsedResourceViewModel {

	public static class JsonFieldNames extends Resource.JsonFieldNames {
		public static final String OBJECT_ID = "objectId";
		public static final String LAST_ACCESSED_AT = "lastAccessedAt";
		public static final String OBJECT_TYPE = "objectType";
	}

	@JsonProperty(JsonFieldNames.OBJECT_ID) public Integer objectId;
	/**
	 * Jackson converts the incoming value into a java.util.Date, not a string.
	 */
	@JsonProperty(JsonFieldNames.LAST_ACCESSED_AT) public Date lastAccessedAt;
	@JsonProperty(JsonFieldNames.OBJECT_TYPE) public String objectType;
}

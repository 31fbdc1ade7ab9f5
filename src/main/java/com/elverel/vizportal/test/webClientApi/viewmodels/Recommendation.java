/*
 * A recommended object identified by type and id, together with an Explanation value, all mapped
 * to the JsonFieldNames keys.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Recommendation {
	public static class JsonFieldNames{
		public static final String OBJECTTYPE =  "objectType";
		public static final String OBJECTID = "objectId";
		public static final String EXPLANATION = "explanation";
	}
	
	@JsonProperty(JsonFieldNames.OBJECTTYPE) public String objectType;
	/**
	 * The object id is a String here, whereas RecentlyUsedResourceViewModel uses an Integer.
	 */
	@JsonProperty(JsonFieldNames.OBJECTID) public String objectId;
	@JsonProperty(JsonFieldNames.EXPLANATION) public Explanation explanation;
}

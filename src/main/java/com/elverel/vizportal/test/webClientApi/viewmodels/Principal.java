/*
 * Describes a principal for Jackson: each public field is bound to the JSON key held in the
 * matching JsonFieldNames constant, so annotations and other code share one spelling of each key.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Principal extends ViewModel {
	public static class JsonFieldNames {
		public static final String TYPE = "type";
		public static final String ID = "id";
		public static final String LUID = "luid";
		public static final String SITE_ID = "siteId";
		public static final String USERNAME = "username";
		public static final String DISPLAY_NAME = "displayName";
		public static final String DOMAIN_NAME = "domainName";

	}
	/**
	 * Fields are boxed types, so a key missing from the JSON leaves the field null rather than
	 * zero or empty.
	 */
	@JsonProperty(JsonFieldNames.TYPE) public String type;

	@JsonProperty(JsonFieldNames.ID)public Integer id;
	@JsonProperty(JsonFieldNames.LUID)public String luid;
	@JsonProperty(JsonFieldNames.SITE_ID)public Integer siteId;
	@JsonProperty(JsonFieldNames.USERNAME)public String username;
	@JsonProperty(JsonFieldNames.DISPLAY_NAME)public String displayName;
	@JsonProperty(JsonFieldNames.DOMAIN_NAME)public String domainName;

}

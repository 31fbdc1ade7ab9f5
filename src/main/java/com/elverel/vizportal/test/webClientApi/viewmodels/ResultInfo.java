/*
 * Pairs a string id with a list of integer codes.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ResultInfo {
	/**
	 * ID is redeclared with the same key and hides the inherited constant; the other Resource keys
	 * are inherited but not bound here.
	 */
	public static class JsonFieldNames extends Resource.JsonFieldNames {
		public static final String ID = "id";
		public static final String CODES = "codes";
	}

    @JsonProperty(JsonFieldNames.ID) public String id;
    @JsonProperty(JsonFieldNames.CODES) public List<Integer> codes;
}

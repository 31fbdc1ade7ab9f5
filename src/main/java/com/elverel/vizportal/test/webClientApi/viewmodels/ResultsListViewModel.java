/*
 * Wraps a list of ResultInfo entries under the "results" key.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class ResultsListViewModel extends ErrorListViewModel{
	public static class JsonFieldNames{
		public static final String RESULTS = "results";
	}
	
	@JsonProperty(JsonFieldNames.RESULTS)
	public List<ResultInfo>  results;
}

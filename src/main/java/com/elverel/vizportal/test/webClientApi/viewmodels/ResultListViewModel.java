/*
 * Carries a single redirect URL returned as a result.
 */
package com.elverel.vizportal.test.webClientApi.viewmodels;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResultListViewModel extends ViewModel {
	public static class JsonFieldNames {
		public static final String REDIRECTURL = "redirectUrl";
	}
	public ResultListViewModel(){
		
	}
	
	/**
	 * The single argument becomes redirectUrl.
	 */
	public ResultListViewModel(String result){
		redirectUrl = result;
	}
	
	@JsonProperty(JsonFieldNames.REDIRECTURL) 
	public String  redirectUrl;
}

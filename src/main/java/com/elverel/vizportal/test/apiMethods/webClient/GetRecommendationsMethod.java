package com.elverel.vizportal.test.apiMethods.webClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * GetRecommendationsMethod
 */
public class GetRecommendationsMethod extends AutoWebClientAPIMethod {

	@Override
	public String getMethodName() {
		return "getRecommendations";
	}

	/**
	 * this API doesn't take any params into the jsonparamslist
	 * 
	 * so override the 'createCallParamsString' method to reflect
	 * that 
	 * 
	 * @see com.elverel.vizportal.test.apiMethods.webClient.AutoWebClientAPIMethod#createCallParamsString()
	 */
	@Override
	protected String createCallParamsString() {
		// The body is only {"method": "getRecommendations"}; input params are never sent.
		Map<String, Object> jsonParamslist = new HashMap<String, Object>();
		jsonParamslist.put("method", getMethodName());

		String paramsJson;
		try {
			paramsJson = JSON_MAPPER.writeValueAsString(jsonParamslist);
		} catch (IOException e) {
			s_logger.error(e.toString());
			// Callers receive null when serialization fails.
			paramsJson = null; // there was an error, return null
		}

		return paramsJson;
	}
}

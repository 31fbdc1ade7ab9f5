/*
 * Sends getRecommendationsDatasourceRelevance with its inputs wrapped as key/value entries under
 * params.queryParams, overriding only how AutoWebClientAPIMethod builds the request body.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GetRecommendationsDatasourceRelevanceMethod
 */
public class GetRecommendationsDatasourceRelevanceMethod extends AutoWebClientAPIMethod {

	@Override
	public String getMethodName() {
		return "getRecommendationsDatasourceRelevance";
	}

	/**
	 * this API call needs the input params sent as a list of key/value
	 * entries under 'queryParams'
	 *
	 * @see com.elverel.vizportal.test.apiMethods.webClient.AutoWebClientAPIMethod#createCallParamsString()
	 */
	@Override
	protected String createCallParamsString() {
		List<Map<String, Object>> queryParams = new ArrayList<Map<String, Object>>();
		// Each input becomes {"key": k, "value": v}; inputs {a=1} give params
		// {"queryParams":[{"key":"a","value":1}]}, with entry order following the input map's
		// iteration.
		for(String key : m_inputParams.keySet()) {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("key", key);
			paramMap.put("value", m_inputParams.get(key));
			queryParams.add(paramMap);
		}
		
		Map<String, Object> queryParamsMap = new HashMap<String, Object>();
		queryParamsMap.put("queryParams", queryParams);

		Map<String, Object> jsonParamslist = new HashMap<String, Object>();
		jsonParamslist.put("method", getMethodName());
		jsonParamslist.put("params", queryParamsMap);

		String paramsJson;
		try {
			paramsJson = JSON_MAPPER.writeValueAsString(jsonParamslist);
		} catch (IOException e) {
			s_logger.error(e.toString());
			// The exception is only logged, and the null is handed on to whatever consumes the
			// request body.
			paramsJson = null; // there was an error, return null
		}

		return paramsJson;
	}

}

/*
 * Runs getRemoteRefreshSchedules with optional filter, page and order parameters. It flattens the
 * result into a map of responseCode, json, errors, totalCount, moreItems and each schedule's
 * fields, keyed by index plus the separator constant. Extraction failures are logged rather than
 * thrown, so runit can return a partial map for tests that expect unusual responses. Default
 * verification checks only the 200 code, and custom verification adds the responseCode and error
 * expectations, so neither checks the counts or schedule fields.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

/**
 * getRemoteRefreshSchedules API method class
 */
public class GetRemoteRefreshSchedulesMethod extends WebClientAPIMethodBase {

	@Override
	public String getMethodName() {
		return "getRemoteRefreshSchedules";
	}


	/**
	 * @see WebClientAPIMethodBase#addRequiredCallParameters()
	 */
	@Override
	protected void addRequiredCallParameters() {
		// nothing to override here - there're no 'unconditionally required' parameters for this call.
	}
	
	/* (non-Javadoc)
	 * @see com.elverel.vizportal.test.apiMethods.webClient.WebClientAPIMethodBase#runit()
	 */
	@Override
	protected Map<String, Object> runit() {
		Map<String, Object> responseMap = new HashMap<String, Object>();
		
		// populate the params list
		addJsonToParamsListWithKey(StringConstants.filter);
		addJsonToParamsListWithKey(StringConstants.page);
		addJsonToParamsListWithKey(StringConstants.order);

		// This call comes after the parameters are added and before getResponse sends the request.
		waitForSolrDeprecated(m_inputParams);

		// send the call
		TabHttpResponse tabHttpResponse = getResponse();
		
		try {
			// store response code
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			
			if(responseCode != 401) {
				// store json response on all non-401 requests
				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				
				// store error message if one exists
				readErrors(responseMap, json);
				

				// If totalCount or moreItems is missing, the exception skips all schedule
				// extraction, and the map keeps only responseCode, json and any errors.
				String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
				responseMap.put(StringConstants.totalCount, totalCount);
				String moreItems = JsonPath.read(json, "$.result.moreItems").toString();
				responseMap.put(StringConstants.moreItems, moreItems);

				try {
					// The loop bound is the number of scheduleDetails matches, while the fields
					// are read from each schedules element directly.
					List<Object> schedules = JsonPath.read(json, "$.result.schedules[*].scheduleDetails");
					for(int i = 0; i < schedules.size(); i++) {
						String jsonPathPrefix = "$.result.schedules[" + i + "].";
						String keyNamePrefix = i + StringConstants.globalCalledAsChar;

						responseMap.put(keyNamePrefix + StringConstants.definition, JsonPath.read(json, jsonPathPrefix + "definition"));
						responseMap.put(keyNamePrefix + StringConstants.refreshType, JsonPath.read(json, jsonPathPrefix + "refreshType"));
						responseMap.put(keyNamePrefix + StringConstants.runNextAt, JsonPath.read(json, jsonPathPrefix + "runNextAt"));
						responseMap.put(keyNamePrefix + StringConstants.lastRunAt, JsonPath.read(json, jsonPathPrefix + "lastRunAt"));
						responseMap.put(keyNamePrefix + StringConstants.scheduleType, JsonPath.read(json, jsonPathPrefix + "scheduleType"));
						// The JSON field timeZone is stored under the timeZoneId key.
						responseMap.put(keyNamePrefix + StringConstants.timeZoneId, JsonPath.read(json, jsonPathPrefix + "timeZone"));
						responseMap.put(keyNamePrefix + StringConstants.scheduleDetails, JsonPath.read(json, jsonPathPrefix + "scheduleDetails"));
					}
				} catch(PathNotFoundException pnfe2) {
					// The rethrow only reaches the outer catch, which logs it. A missing field on
					// schedule i therefore leaves the earlier schedules' keys in the map, and the
					// method still returns normally.
					throw new RuntimeException(pnfe2);
				}
			}
		} catch(Exception e) {
			// some test cases expect responses without the usual contents (non-200 codes, no 'result' object ...),
			// so a failed extraction is only logged
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}

	@Override
	protected void defaultVerification() {
		// responseCode holds an autoboxed Integer, so the comparison is against
		// Integer.valueOf(200).
		Assert.assertEquals(Integer.valueOf(200),m_response.get(StringConstants.responseCode));
	}


	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);
		verifyErrors();
	}
}

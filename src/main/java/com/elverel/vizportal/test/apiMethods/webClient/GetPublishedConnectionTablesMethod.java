/*
 * Runs the getPublishedConnectionTables call: runit adds the optional filter, page and order JSON
 * parameters and sends the request. It then flattens the response into a map of responseCode, raw
 * json, errors, totalCount, and each table's name, id, luid, ownerId and projectId keyed by index.
 * defaultVerification requires a 200 code and each returned table's identifiers.
 * customVerification compares only responseCode, errors and totalCount against the expectations.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

/**
 * getPublishedConnectionTables API method class
 */
public class GetPublishedConnectionTablesMethod extends WebClientAPIMethodBase implements IPollable {
	@Override
	public String getMethodName() {
		return "getPublishedConnectionTables";
	}

	@Override
	protected Map<String, Object> runit() {
		HashMap<String, Object> responseMap = new HashMap<String, Object>();
		String totalCount;

		// Insert json optional parameters to call params
		addJsonToParamsListWithKey(StringConstants.filter);
		addJsonToParamsListWithKey(StringConstants.page);
		addJsonToParamsListWithKey(StringConstants.order);

		// send the call
		TabHttpResponse tabHttpResponse = getResponse();

		try {
			// store response code
			int responseCode = tabHttpResponse.getResponse().getStatusLine()
					.getStatusCode();
			// The code is stored as an autoboxed Integer, which is why defaultVerification
			// compares it with Integer.valueOf(200).
			responseMap.put(StringConstants.responseCode, responseCode);

			// A 401 body is not parsed, so the map then holds only responseCode.
			if (responseCode != 401) {
				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				// Parsing continues after readErrors whatever it reports, so an error response
				// still goes through the totalCount read.
				readErrors(responseMap, json);

				try {
					totalCount = JsonPath.read(json, "$.result.totalCount")
							.toString();
				} catch (NullPointerException npe) {
					totalCount = "0";
				}
				responseMap.put(StringConstants.totalCount, totalCount);

				// store other JSON info
				// iff total count > 0
				if (Integer.parseInt(totalCount) > 0) {

					List<Object> publishedConnectionTables = JsonPath.read(json,
							"$.result.publishedConnectionTables[*]");
					// The loop runs over the tables actually on this page, not totalCount;
					// totalCount 25 with a page of 10 stores indices 0 to 9.
					int countInt = publishedConnectionTables.size();
					for (int i = 0; i < countInt; i++) {
						String jsonPathPrefix = "$.result.publishedConnectionTables["
								+ Integer.toString(i) + "].";
						String keyNamePrefix = Integer.toString(i)
								+ StringConstants.globalCalledAsChar;

						responseMap.put(keyNamePrefix + StringConstants.name,
								JsonPath.read(json, jsonPathPrefix + "name"));
						responseMap.put(keyNamePrefix + StringConstants.id,
								JsonPath.read(json, jsonPathPrefix + "id"));
						responseMap.put(keyNamePrefix + StringConstants.luid,
								JsonPath.read(json, jsonPathPrefix + "luid"));
						responseMap.put(keyNamePrefix + StringConstants.ownerId,
								JsonPath.read(json, jsonPathPrefix + "ownerId"));
						responseMap.put(keyNamePrefix + StringConstants.projectId, JsonPath
								.read(json, jsonPathPrefix + "projectId"));

					} // for int i loop
				} // if(Integer.parseInt(totalCount) > 0)
			}
		} catch (Exception e) {
			// Any failure, including a missing per-table field, is rethrown unchecked, so the call
			// fails instead of returning a partial map.
			throw new RuntimeException(e);
		}

		return responseMap;
	}

	/**
	 * @override WebClientAPIMethodBase#defaultVerification
	 */
	@Override
	protected void defaultVerification() {
		// Asserting 200 first stops the run before the totalCount parse below, which a 401 map
		// without totalCount could not pass.
		Assert.assertEquals(Integer.valueOf(200),
				m_response.get(StringConstants.responseCode));

		String keyNamePrefix;
		verifyValueIsInt(StringConstants.totalCount);

		// Requires name, id and luid for every index below totalCount that was returned on the page.
		int count = Integer.parseInt((String) m_response
				.get(StringConstants.totalCount));
		// An index counts as present through its projectId key; with totalCount 25 and 10 tables
		// stored, the loop stops at i = 10.
		for (int i = 0; i < count && m_response.containsKey(Integer.toString(i)
				+ StringConstants.globalCalledAsChar + StringConstants.projectId); i++) {
			keyNamePrefix = Integer.toString(i)
					+ StringConstants.globalCalledAsChar;
			verifyValueExists(keyNamePrefix + StringConstants.name);
			verifyValueExists(keyNamePrefix + StringConstants.id);
			verifyValueExists(keyNamePrefix + StringConstants.luid);
		} // for int i loop
	}

	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);

		verifyErrors();

		verifyValueIfNeeded(StringConstants.totalCount);
	}

	@Override
	public PollInfo getPollInfo() {
		return PollInfo.forSelfPollingMethod(new com.elverel.vizportal.test.apiMethods.webClient.GetPublishedConnectionTablesMethod(), m_response, m_inputParams, m_verifyParams);
	}
}

/*
 * Drives the getFlows web client call and flattens each returned flow's name, id and description
 * into index-prefixed map keys, next to the status code, the raw JSON and totalCount. Filter,
 * page, order and the guest flag are sent as JSON parameters. The search index is waited on only
 * for non-Online servers when the test has no verify parameters. A call that returns errors or a
 * status other than 200 stops after storing the code and the JSON. Unlike the sibling group and
 * field methods, an extraction failure here is rethrown. The class also acts as an IPollable,
 * handing PollInfo a fresh instance together with its current response and parameters.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.SkuType;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public class GetFlowsMethod extends WebClientAPIMethodBase implements IPollable
{
	@Override
	protected Map<String, Object> runit() {
		String json;
		HashMap<String, Object> responseMap = new HashMap<String, Object>();

		addJsonToParamsListWithKey(StringConstants.filter);
		addJsonToParamsListWithKey(StringConstants.page);
		addJsonToParamsListWithKey(StringConstants.order);
		addJsonToParamsListWithKey(StringConstants.includeGuestIfEnabled);

		// Only wait for the search index on non-Online servers when no verification params are given
		if (SkuType.valueOf(ServerTestConfig.getInstance().getEnvSku()) != SkuType.ONLINE && m_verifyParams == null) {
			waitForSolrDeprecated(m_inputParams);
		}
		else m_inputParams.get(StringConstants.solr_wait_time);


		TabHttpResponse tabHttpResponse = getResponse();

		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			if (responseCode != 401) {
				json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);

				// The early return leaves totalCount and the per-flow keys out of the map. A
				// defaultVerification on such a result therefore fails at the status assertion
				// first.
				if (readErrors(responseMap, json) || responseCode != 200) {
					return responseMap;
				}

				String totalCount = JsonPath.read(json,"$.result.totalCount").toString();
				responseMap.put(StringConstants.totalCount, totalCount);
				if (Integer.parseInt(totalCount) > 0) {
					// The loop bound is the length of the flows array on this page, which can be
					// smaller than totalCount.
					List<Object> flows = JsonPath.read(json, "$.result.flows[*]");

					int countInt = flows.size();

					for (int i = 0; i < countInt; i++) {
						String jsonPathPrefix = "$.result.flows[" + Integer.toString(i) + "].";
						String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
						responseMap.put(keyNamePrefix + StringConstants.name, JsonPath.read(json, jsonPathPrefix + "name"));
						responseMap.put(keyNamePrefix + StringConstants.id, JsonPath.read(json, jsonPathPrefix + "id"));
						responseMap.put(keyNamePrefix + StringConstants.description, JsonPath.read(json, jsonPathPrefix + "description"));
					}
				}
			}
		} catch (Exception e) {
			// Wrapping the exception makes a parse failure abort the test, rather than returning a
			// partial map.
			throw new RuntimeException(e);
		}

		return responseMap;
	}

	@Override
	protected void defaultVerification()
	{
		String keyNamePrefix;

		Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
		verifyValueIsInt(StringConstants.totalCount);

		// Expects an indexed name, id and description for each returned flow.
		@SuppressWarnings("Duplicates") int countPJInt = Integer.parseInt((String)m_response.get(StringConstants.totalCount));
		if (countPJInt > 0) {
			// The count of checked flows is capped at the size of the flows array. For example,
			// totalCount 25 with 10 flows on the page checks indexes 0 to 9.
			countPJInt = Math.min(countPJInt, JsonPath.<List<Object>>read((String)m_response.get(StringConstants.json), "$.result.flows[*]").size());
		}
		for (int i = 0; i < countPJInt; i++) {
			keyNamePrefix =  Integer.toString(i) + StringConstants.globalCalledAsChar;

			verifyValueExists(keyNamePrefix + StringConstants.name);
			verifyValueExists(keyNamePrefix + StringConstants.id);
			verifyValueExists(keyNamePrefix + StringConstants.description);
		}
	}

	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);

		verifyErrors();

		verifyValueIfNeeded(StringConstants.totalCount);
	}

	@Override
	public String getMethodName ()
	{
		return "getFlows";
	}

	@Override
	public PollInfo getPollInfo() {
		// The new GetFlowsMethod receives this call's response, input parameters and verify
		// parameters, so that PollInfo can repeat the same call.
		return PollInfo.forSelfPollingMethod(new GetFlowsMethod(), m_response, m_inputParams, m_verifyParams);
	}
}

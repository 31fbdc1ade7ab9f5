/*
 * Drives the getGroups web client call, sending filter, page and order as JSON after waiting on
 * the search index. A status 200 reply is flattened into totalCount, moreItems, groupCount and,
 * for each group, its id, name, user count, all-users flag and domain name. Per-group keys start
 * with the group's index and StringConstants.globalCalledAsChar. The default check covers only the
 * top-level values. The custom check walks the groups only when groupCount was stored.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public class GetGroupsMethod extends WebClientAPIMethodBase
{
	@Override
	public String getMethodName ()
	{
		return "getGroups";
	}

	@Override
	protected Map<String, Object> runit() {
		String json;
		HashMap<String, Object> responseMap = new HashMap<String, Object>();
		String jsonPathPrefix;
		String keyNamePrefix;

		addJsonToParamsListWithKey(StringConstants.filter);
		addJsonToParamsListWithKey(StringConstants.page);
		addJsonToParamsListWithKey(StringConstants.order);

		waitForSolrDeprecated(m_inputParams);

		TabHttpResponse tabHttpResponse = getResponse();

		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			if (responseCode == 200) {
				json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);

				readErrors(responseMap, json);

				String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
				responseMap.put(StringConstants.totalCount, totalCount);

				String moreItems = JsonPath.read(json, "$.result.moreItems").toString();
				responseMap.put(StringConstants.moreItems, moreItems);

				// groupCount is taken from the number of names on this page, so it can be smaller
				// than totalCount.
				List<String> groupNames = JsonPath.read(json, "$.result.groups[*].name");

				responseMap.put(StringConstants.groupCount, Integer.toString(groupNames.size()));

				@SuppressWarnings("Duplicates") int countPJInt = groupNames.size();
				for (int i = 0; i < countPJInt; i++) {
					jsonPathPrefix = "$.result.groups[" + Integer.toString(i) + "].";
					keyNamePrefix =  Integer.toString(i) + StringConstants.globalCalledAsChar;
					// The StringConstants values serve both as JSON field names and as map key
					// suffixes, so they must match the field names in the reply.
					responseMap.put(keyNamePrefix + StringConstants.id, JsonPath.read(json, jsonPathPrefix + StringConstants.id));
					responseMap.put(keyNamePrefix + StringConstants.name, JsonPath.read(json, jsonPathPrefix + StringConstants.name));
					responseMap.put(keyNamePrefix + StringConstants.userCount, JsonPath.read(json, jsonPathPrefix + StringConstants.userCount));
					responseMap.put(keyNamePrefix + StringConstants.isAllUsersGroup, JsonPath.read(json, jsonPathPrefix + StringConstants.isAllUsersGroup));
					responseMap.put(keyNamePrefix + StringConstants.domainName, JsonPath.read(json, jsonPathPrefix + StringConstants.domainName));
				}
			}
		} catch (Exception e) {
			// Extraction stops at the first failing read, and the partly filled map is returned.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}

	@Override
	protected void defaultVerification()
	{
		// Unlike the other list methods, the default check does not inspect individual groups.
		Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
		verifyValueIsInt(StringConstants.totalCount);
		verifyValueExists(StringConstants.moreItems);
	}

	@Override
	protected void customVerification() {
		String keyNamePrefix;

		verifyValueIfNeeded(StringConstants.responseCode);

		verifyErrors();

		verifyValueIfNeeded(StringConstants.totalCount);
		verifyValueIfNeeded(StringConstants.groupCount);
		verifyValueIfNeeded(StringConstants.moreItems);

		// groupCount is present only when a 200 reply was parsed at least that far, so this guard
		// keeps Integer.parseInt away from a missing value.
		if (m_response.containsKey(StringConstants.groupCount)) {
			int countInt = Integer.parseInt((String) m_response.get(StringConstants.groupCount));

			for (int i = 0; i < countInt; i++) {
				keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
				verifyValueIfNeeded(keyNamePrefix + StringConstants.id);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.name);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.userCount);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.isAllUsersGroup);
				verifyValueIfNeeded(keyNamePrefix + StringConstants.domainName);
			}
		}
	}
}

/*
 * Drives the getGroup web client call for one group and copies the result's id, name, timestamps,
 * domain name, domain type and minimum site role into map keys with no prefix. The reply holds a
 * single object rather than a list, so no index or count keys are produced. runit sends the id,
 * waits on the search index and parses the body only for status 200. defaultVerification requires
 * every copied field. customVerification checks each field only when the test asks for it.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class GetGroupMethod extends WebClientAPIMethodBase
{
	@Override
	public String getMethodName ()
	{
		return "getGroup";
	}

	@Override
	protected void addRequiredCallParameters()
	{
		// The placeholder is added only when the test case gave no id.
		m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
	}

	@Override
	protected Map<String, Object> runit() {
		String json;
		HashMap<String, Object> responseMap = new HashMap<String, Object>();
		String jsonPathPrefix;
		String keyNamePrefix;

		// The id parameter is added together with a second key, built by StringConstants.globalKey
		// from groupId. How that key is used is decided by the base method.
		addStringToParamsListWithKey(StringConstants.id, StringConstants.globalKey(StringConstants.groupId));

		waitForSolrDeprecated(m_inputParams);

		TabHttpResponse tabHttpResponse = getResponse();

		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			// Any status other than 200 leaves the map with only responseCode.
			if (responseCode == 200) {
				json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);

				// The result of readErrors is not used here, so field extraction is still
				// attempted when the reply carries errors. If the fields are missing, the catch
				// below logs the failure.
				readErrors(responseMap, json);

				jsonPathPrefix =  "$.result.";
				// The empty prefix makes the keys bare field names, unlike the list methods, which
				// use an index prefix.
				keyNamePrefix = "";
				responseMap.put(keyNamePrefix + StringConstants.id, JsonPath.read(json, jsonPathPrefix + "id"));
				responseMap.put(keyNamePrefix + StringConstants.name, JsonPath.read(json, jsonPathPrefix + "name"));
				responseMap.put(keyNamePrefix + StringConstants.createdAt, JsonPath.read(json, jsonPathPrefix + "createdAt"));
				responseMap.put(keyNamePrefix + StringConstants.updatedAt, JsonPath.read(json, jsonPathPrefix + "updatedAt"));
				responseMap.put(keyNamePrefix + StringConstants.domainName, JsonPath.read(json, jsonPathPrefix + "domainName"));
				responseMap.put(keyNamePrefix + StringConstants.domainType, JsonPath.read(json, jsonPathPrefix + "domainType"));
				responseMap.put(keyNamePrefix + StringConstants.minimumSiteRole, JsonPath.read(json, jsonPathPrefix + "minimumSiteRole"));
			}
		} catch (Exception e) {
			// Fields read before the failure stay in the returned map.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}

	@Override
	protected void defaultVerification()
	{
		Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
		String keyNamePrefix = "";
		verifyValueExists(keyNamePrefix + StringConstants.id);
		verifyValueExists(keyNamePrefix + StringConstants.name);
		verifyValueExists(keyNamePrefix + StringConstants.createdAt);
		verifyValueExists(keyNamePrefix + StringConstants.updatedAt);
		verifyValueExists(keyNamePrefix + StringConstants.domainName);
		verifyValueExists(keyNamePrefix + StringConstants.domainType);
		verifyValueExists(keyNamePrefix + StringConstants.minimumSiteRole);
	}

	@Override
	protected void customVerification() {
		String keyNamePrefix;
		verifyValueIfNeeded(StringConstants.responseCode);

		verifyErrors();

		keyNamePrefix = "";
		verifyValueIfNeeded(keyNamePrefix + StringConstants.id);
		verifyValueIfNeeded(keyNamePrefix + StringConstants.name);
		verifyValueIfNeeded(keyNamePrefix + StringConstants.createdAt);
		verifyValueIfNeeded(keyNamePrefix + StringConstants.updatedAt);
		verifyValueIfNeeded(keyNamePrefix + StringConstants.domainName);
		verifyValueIfNeeded(keyNamePrefix + StringConstants.domainType);
		verifyValueIfNeeded(keyNamePrefix + StringConstants.minimumSiteRole);
	}
}

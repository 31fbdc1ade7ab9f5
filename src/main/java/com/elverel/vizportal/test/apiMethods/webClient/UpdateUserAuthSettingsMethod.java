/*
 * Sends updateUserAuthSettings for a list of user ids with one auth setting, echoes the setting
 * and collects the reply into the response map. Unlike most sibling methods, it reads the body,
 * errors and "$.result" only for a 200 reply. Any other status leaves just responseCode and
 * authSetting. The default check then demands 200, and the custom check follows the test case.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * UpdateUserAuthSettingsMethod.java
 * Updates the user's auth settings.
 */
public class UpdateUserAuthSettingsMethod extends WebClientAPIMethodBase {

	@Override
	public String getMethodName() {
		return "updateUserAuthSettings";
	}

	@Override
	protected void defaultVerification() {
		Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
	}

	@Override
	protected void customVerification() {
		verifyValueIfNeeded(StringConstants.responseCode);
		verifyErrors();
	}

	@Override
	protected Map<String, Object> runit() {
		Map<String, Object> responseMap = new HashMap<String, Object>();
		// userIds goes in as JSON, with "[]", an empty array, supplied as the fallback value.
		addJsonToParamsListWithKey(StringConstants.userIds, "[]");

		String authSetting = addStringToParamsListWithKey(StringConstants.authSetting);
		// Storing the sent setting before the request lets a test compare it with what it
		// expected, even when the call fails.
		responseMap.put(StringConstants.authSetting, authSetting);

		TabHttpResponse tabHttpResponse = this.getResponse();
		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			if (200 == responseCode) {
				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				readErrors(responseMap, json);
				// If "result" is missing, JsonPath throws and the catch keeps the entries already
				// put.
				responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
			}

		} catch (Exception e) {
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}
		return responseMap;
	}
}

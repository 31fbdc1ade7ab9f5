/*
 * Sends the updateSiteSettingsForSiteAdmin web-client call and turns the HTTP reply into a map of
 * named values for the verification methods to check. runit adds the id and includeRemoteAgent
 * strings and two JSON settings blocks to the parameter list. It then fetches the response and
 * records its status code, body, errors and "$.result" value. defaultVerification expects status
 * 200 in m_response, while customVerification compares the status and errors with what the test
 * case asks for.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateSiteSettingsForSiteAdminMethod extends WebClientAPIMethodBase {

	@Override
	public String getMethodName() {

		return "updateSiteSettingsForSiteAdmin";
	}

	@Override
	protected void addRequiredCallParameters() {
	}

	@Override
	protected Map<String, Object> runit() {
		Map<String, Object> responseMap = new HashMap<String, Object>();

		addStringToParamsListWithKey(StringConstants.id);
		addStringToParamsListWithKey(StringConstants.includeRemoteAgent);

		// Both settings strings fall back to an empty string when the input has no entry, and are
		// handed to addJsonToParamsList under their own keys.
		String siteAdminSettingsStr = m_inputParams.get(StringConstants.siteAdminSettings, "");
		String subscriptionSettingsStr = m_inputParams.get(StringConstants.subscriptionSettings, "");

		addJsonToParamsList(siteAdminSettingsStr, StringConstants.siteAdminSettings);
		addJsonToParamsList(subscriptionSettingsStr, StringConstants.subscriptionSettings);

		TabHttpResponse tabHttpResponse = this.getResponse();

		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			// A 401 leaves only the status code in the map. Any other status, including an error
			// such as 500, goes on to read the body, errors and result.
			if (401 != responseCode) {
				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				readErrors(responseMap, json);
				// JsonPath throws when the body has no "result" member. The catch then leaves
				// result out of the map, but the json and errors already stored stay.
				responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
			}

		} catch (Exception e) {
			// Any failure while reading the reply is logged and swallowed, so the partly filled
			// map is still returned and the verification step decides whether that counts as a
			// failure.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}
		return responseMap;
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
}

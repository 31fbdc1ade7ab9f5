/*
 * Sends a getViewActions request for a view id and records four flags from the result: del,
 * launchWebAuthoring, setPermissions and setTags. runit adds the id parameter, calls
 * waitForSolrDeprecated, sends the request and parses any reply other than 401.
 * defaultVerification asserts a 200 status and that all four flags are present, while
 * customVerification compares each against the expected values.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * Wrapper for the {@code getViewActions} API endpoint.
 * 
 */
public class GetViewActionsMethod extends WebClientAPIMethodBase {

	@Override
	public String getMethodName() {
		return "getViewActions";
	}

	@Override
	protected void addRequiredCallParameters() {
		// Only fills id when the test case gave none, so the request parameter is always present.
		m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
	}

	/**
	 * Run the method and return the actual response.
	 * 
	 * @return the actual response information.
	 */
	@Override
	protected Map<String, Object> runit() {

		Map<String, Object> responseMap = new HashMap<String, Object>();
		// The second argument is a key built by StringConstants.globalKey from viewId, passed
		// alongside the id input.
		addJsonToParamsListWithKey(StringConstants.id, StringConstants.globalKey(StringConstants.viewId));
		waitForSolrDeprecated(m_inputParams);

		TabHttpResponse tabHttpResponse = super.getResponse();

		try {
			final int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);

			if (responseCode != 401) {
				final String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);

				readErrors(responseMap, json);

				// The four reads run in order, so if one is missing the later flags are not stored
				// and the catch takes over.
				responseMap.put(StringConstants.del, JsonPath.read(json, "$.result.del"));
				responseMap.put(StringConstants.launchWebAuthoring, JsonPath.read(json, "$.result.launchWebAuthoring"));
				responseMap.put(StringConstants.setPermissions, JsonPath.read(json, "$.result.setPermissions"));
				responseMap.put(StringConstants.setTags, JsonPath.read(json, "$.result.setTags"));

			}
		} catch (Exception e) {
			// Any failure leaves a partial map, and the missing flags then surface in
			// verification.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}

	@Override
	protected void defaultVerification() {
		Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));

		verifyValueExists(StringConstants.del);
		verifyValueExists(StringConstants.launchWebAuthoring);
		verifyValueExists(StringConstants.setPermissions);
		verifyValueExists(StringConstants.setTags);
	}

	@Override
	protected void customVerification() {

		verifyValueIfNeeded(StringConstants.responseCode);
		verifyErrors();
		verifyValueIfNeeded(StringConstants.del);
		verifyValueIfNeeded(StringConstants.launchWebAuthoring);
		verifyValueIfNeeded(StringConstants.setPermissions);
		verifyValueIfNeeded(StringConstants.setTags);
	}
}

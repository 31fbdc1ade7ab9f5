/*
 * Sends updateUserEmail for one user, echoes the email sent and gathers the reply into a map. A
 * fixed default address fills in the email when the test case supplies none, both in the input
 * parameters and as the fallback passed with the email key. The map keeps the status, the body for
 * any non-401 status and errors for a 200 reply, and the verification methods then check it.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateUserEmailMethod extends WebClientAPIMethodBase {
	/**
	 * addRequiredCallParameters and runit both use this constant, so they share one fallback
	 * address.
	 */
	private static final String DEFAULT_EMAIL = "workgroupuser@vendor.example";

	@Override
	public String getMethodName() {
		return "updateUserEmail";
	}

	@Override
	protected void addRequiredCallParameters() {
		m_inputParams.putIfAbsent(StringConstants.email, DEFAULT_EMAIL);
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

		addStringToParamsListWithKey(StringConstants.userId);
		String userEmail = addStringToParamsListWithKey(StringConstants.email, DEFAULT_EMAIL);
		// The returned address is stored so a test can check which email was actually sent.
		responseMap.put(StringConstants.email, userEmail);

		TabHttpResponse tabHttpResponse = this.getResponse();
		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			if (401 != responseCode) {
				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				if (200 == responseCode) {
					readErrors(responseMap, json);
				}
			}
		} catch (Exception e) {
			// On a 401 the map ends with just email and responseCode. A failure while reading is
			// only logged and returns the same kind of partial map.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}
}

/*
 * Sends updateUserDisplayName for one user id and records the reply. addRequiredCallParameters
 * puts "DEFAULT_VALUE" into the input parameters when no displayName is given. runit then adds
 * userId and displayName to the parameter list before fetching the response. A 401 keeps only the
 * status; other statuses keep the body, and errors are read from 200 replies only. The
 * verification methods then check status and errors in m_response.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateUserDisplayNameMethod extends WebClientAPIMethodBase {

	@Override
	public String getMethodName() {
		return "updateUserDisplayName";
	}

	@Override
	protected void addRequiredCallParameters() {
		// putIfAbsent leaves untouched any displayName the test case set.
		m_inputParams.putIfAbsent(StringConstants.displayName, "DEFAULT_VALUE");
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
		// A new random alphanumeric string is built on every call as the second argument, whether
		// or not displayName is already set.
		addStringToParamsListWithKey(StringConstants.displayName, Randomness.random.nextAlphanumeric());

		TabHttpResponse tabHttpResponse = this.getResponse();
		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			if(401 != responseCode) {
				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json,json);
				if(200 == responseCode) {
					readErrors(responseMap, json);
				}
			}
		} catch (Exception e) {
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}

}

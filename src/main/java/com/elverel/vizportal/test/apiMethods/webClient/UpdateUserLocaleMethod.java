/*
 * Sends updateUserLocale for one user, echoes the locale sent and keeps the server's reply in a
 * map. addRequiredCallParameters supplies "DEFAULT_VALUE" as the locale only when the test case
 * set none. Once the status is read it is stored; the body is stored for any non-401 status, and
 * errors only for 200. defaultVerification then requires 200, while customVerification follows the
 * test case.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateUserLocaleMethod extends WebClientAPIMethodBase {

	@Override
	public String getMethodName() {
		return "updateUserLocale";
	}

	@Override
	protected void addRequiredCallParameters() {
		m_inputParams.putIfAbsent(StringConstants.locale, "DEFAULT_VALUE");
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
		String lang = addStringToParamsListWithKey(StringConstants.locale);
		// This is stored before the request, so the locale is in the map even if reading the reply
		// fails.
		responseMap.put(StringConstants.locale, lang);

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
			// The failure is only logged. The returned map still has the locale and whatever
			// status or body was read.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}

}

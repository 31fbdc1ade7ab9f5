/*
 * Sends updateUserLocalTimeZoneData with a user id, a time zone id, an offset and an
 * isUserSetTimeZone flag, and collects the reply. When no time zone id is given, "DEFAULT_VALUE"
 * is put into the input, and the id sent is echoed into the response map. Unlike the other
 * user-update methods, it runs readErrors on every non-401 body, not only on 200 replies.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateUserLocalTimeZoneDataMethod extends WebClientAPIMethodBase {

	@Override
	public String getMethodName() {
		return "updateUserLocalTimeZoneData";
	}

	@Override
	protected void addRequiredCallParameters() {
		m_inputParams.putIfAbsent(StringConstants.timeZoneId, "DEFAULT_VALUE");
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
		String timeZone = addStringToParamsListWithKey(StringConstants.timeZoneId);
		// Echoing the time zone id lets a test compare what was sent with what it expected.
		responseMap.put(StringConstants.timeZoneId, timeZone);
		addStringToParamsListWithKey(StringConstants.offset);
		// isUserSetTimeZone gets "false" as its fallback value.
		addStringToParamsListWithKey(StringConstants.isUserSetTimeZone, "false");

		TabHttpResponse tabHttpResponse = this.getResponse();
		try {
			int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
			responseMap.put(StringConstants.responseCode, responseCode);
			if (401 != responseCode) {
				String json = tabHttpResponse.getContent();
				responseMap.put(StringConstants.json, json);
				// This also runs for error statuses, so a 400 reply has its errors recorded. If
				// parsing throws, the catch logs it and keeps responseCode and json.
				readErrors(responseMap, json);
			}
		} catch (Exception e) {
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}
}

/*
 * Sends updateSuspendedSubscriptionNotificationSetting with id and enabled parameters and gathers
 * the reply into a response map. A 401 stores only the status code. Any other status adds the raw
 * body, and readErrors runs on that body only when the status is 200. defaultVerification asserts
 * a 200 status in m_response, and customVerification checks the status and errors the test case
 * names.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateSuspendedSubscriptionNotificationSettingMethod extends WebClientAPIMethodBase {

	@Override
    public String getMethodName() {
        return "updateSuspendedSubscriptionNotificationSetting";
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

		addStringToParamsListWithKey(StringConstants.id);
		addStringToParamsListWithKey(StringConstants.enabled);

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
			// A failure reading the status or body is only logged, and whatever entries were set
			// so far are returned. For example, if getContent throws on a 404, the map holds
			// responseCode 404 and nothing else.
			s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
		}

		return responseMap;
	}

}

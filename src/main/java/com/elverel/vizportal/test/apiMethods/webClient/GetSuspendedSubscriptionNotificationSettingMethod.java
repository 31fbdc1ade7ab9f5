/*
 * Calls getSuspendedSubscriptionNotificationSetting with an id parameter and keeps the status
 * code, the raw body and, only for a 200, the errors read from it. defaultVerification requires
 * 200, and customVerification compares the code and errors with the test case.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class GetSuspendedSubscriptionNotificationSettingMethod extends WebClientAPIMethodBase
{
    @Override
    public String getMethodName()
    {
        return "getSuspendedSubscriptionNotificationSetting";
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }

    @Override
    protected Map<String, Object> runit()
    {
        // Created fresh on each call; a 401 response leaves only the code in it.
        Map<String, Object> responseMap = new HashMap<String, Object>();
        
        // Input parameters to be added to URL
        addStringToParamsListWithKey(StringConstants.id);
        
        // Send request
        TabHttpResponse tabHttpResponse = getResponse();

        // Parse response.
        // Remember: check to make sure status code returned is not 401...if the request returned an invalid
        // permission error, subsequent read of response text fails.
        try {
            // Kept as an Integer because defaultVerification compares it with the boxed literal
            // 200.
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                // Non-200, non-401 responses keep their body under json but skip readErrors.
                if (responseCode == 200) {
                    readErrors(responseMap, json);
                }
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }
}

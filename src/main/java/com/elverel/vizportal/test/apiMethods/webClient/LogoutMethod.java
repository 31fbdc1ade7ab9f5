/*
 * Calls the logout endpoint through getResponse and records the status code, raw JSON, errors and
 * the "$.result" value. Content is read whatever the status. If reading or parsing fails, the
 * failure is logged and the map keeps whatever was stored before it. defaultVerification expects
 * status 200, and customVerification checks only errors.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * Logs a user out of Vizportal returns a map of values in the response
 */
public class LogoutMethod extends WebClientAPIMethodBase {
    @Override
    public String getMethodName() {
        return "logout";
    }

    @Override
    protected void addRequiredCallParameters() {
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        TabHttpResponse tabHttpResponse = getResponse();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            String json = tabHttpResponse.getContent();
            responseMap.put(StringConstants.json, json);

            readErrors(responseMap, json);
            // "$.result" is read last, so a failure here still leaves the code, the JSON and the
            // errors in the map.
            responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
        } catch (Exception e) {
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

        verifyErrors();
    }
}

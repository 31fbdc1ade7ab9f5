/*
 * Calls getUserAlertCount with no parameters and records the HTTP status into a response map, plus
 * the raw body, any errors and result.totalCount when the reply is JSON. runit builds that map,
 * and the two verification methods then check it: defaultVerification demands a 200 and a
 * totalCount, while customVerification compares whatever the test case asks for.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * JUnit wrapper for the getUserAlertCount method
 */
public class GetUserAlertCountMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "getUserAlertCount";
    }

    @Override
    protected void addRequiredCallParameters() {
        // no params
    }

    @Override
    protected void defaultVerification()
    {
        // The status is stored in runit as a boxed Integer, so it equals 200 here; if runit failed
        // before reading the status, the value is null and this assertion fails.
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        verifyValueExists(StringConstants.totalCount);
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.totalCount);
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        waitForSolrDeprecated(m_inputParams);
        TabHttpResponse tabHttpResponse = getResponse();
        int responseCode;
        try {
            // Get response code
            responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // Exit if return is 401 unauthorized
            // Return will be an error message and not JSON
            if (responseCode == 401) {
                return responseMap;
            }

            // Read body
            String json = tabHttpResponse.getContent();
            responseMap.put(StringConstants.json, json);
            readErrors(responseMap, json);

            // JsonPath returns the number as an Object, and toString turns 7 into "7"; a missing
            // path throws into the catch below, and no totalCount is stored.
            String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
            responseMap.put(StringConstants.totalCount, totalCount);

        } catch (Exception e) {
            // Failed to read json body. This might be intended.
            s_logger.info("Failed to extract all expected values from response. " +
                    "This might be expected based on test case");
        }

        return responseMap;
    }

}

/*
 * Calls getZiplogInfo and copies the JSON result's status, date, size and exit code into a
 * response map, beside the HTTP code and the raw JSON. A 401 response keeps only the code. Any
 * extraction failure is logged and leaves a partial map, so negative test cases can still verify
 * the code and errors. GetZiplogInfoExMethod runs this class repeatedly while polling.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class GetZiplogInfoMethod extends WebClientAPIMethodBase {
    @Override
    public String getMethodName() {
        return "getZiplogInfo";
    }

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();

        waitForSolrDeprecated(m_inputParams);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();

            responseMap.put(StringConstants.responseCode, responseCode);

            // A 401 body is never read, so only the response code is there to verify.
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                readErrors(responseMap, json);

                // JsonPath throws when a path is missing, so a missing field also drops those read
                // after it; for example, no date leaves size and exit code out too.
                responseMap.put(StringConstants.status, JsonPath.read(json, "$.result.status"));
                responseMap.put(StringConstants.date, JsonPath.read(json, "$.result.date"));
                responseMap.put(StringConstants.size, JsonPath.read(json, "$.result.size"));
                responseMap.put(StringConstants.exit_code, JsonPath.read(json, "$.result.exit_code"));
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // runit stores the code as a boxed Integer, so it equals the boxed 200 here.
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));

        verifyValueExists(StringConstants.status);
        verifyValueExists(StringConstants.date);
        verifyValueExists(StringConstants.size);
        verifyValueExists(StringConstants.exit_code);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.status);
        verifyValueIfNeeded(StringConstants.date);
        verifyValueIfNeeded(StringConstants.size);
        verifyValueIfNeeded(StringConstants.exit_code);
    }
}

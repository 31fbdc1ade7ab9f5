/*
 * Calls getZiplogUri and copies the JSON result's data and exit code into a response map, next to
 * the HTTP code and the raw JSON. A 401 stops after the code. Extraction failures are logged, and
 * whatever was stored so far is returned. Default verification demands a 200 and both fields;
 * custom verification also checks the errors read from the body.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class GetZiplogUriMethod extends WebClientAPIMethodBase {
    @Override
    public String getMethodName() {
        return "getZiplogUri";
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

            // Every non-401 code, error codes included, has its body stored and its errors read,
            // so custom checks can compare them.
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                readErrors(responseMap, json);

                // If data is absent, JsonPath throws and exit code is never read.
                responseMap.put(StringConstants.data, JsonPath.read(json, "$.result.data"));
                responseMap.put(StringConstants.exit_code, JsonPath.read(json, "$.result.exit_code"));
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));

        verifyValueExists(StringConstants.data);
        verifyValueExists(StringConstants.exit_code);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.data);
        verifyValueIfNeeded(StringConstants.exit_code);
    }
}

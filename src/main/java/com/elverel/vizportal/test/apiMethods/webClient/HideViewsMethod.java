/*
 * Calls hideViews with the ids parameter added through the JSON helper, and keeps the whole JSON
 * result under one key. A 401 keeps only the response code; other codes also store the raw JSON
 * and its errors. Neither verification looks at the stored result: default verification asserts a
 * 200, and custom verification checks the code and errors.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class HideViewsMethod extends WebClientAPIMethodBase {
    @Override
    public String getMethodName() {
        return "hideViews";
    }

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();

        // ids uses the JSON helper, unlike string parameters elsewhere that go through
        // addStringToParamsListWithKey.
        addJsonToParamsListWithKey(StringConstants.ids);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();

            responseMap.put(StringConstants.responseCode, responseCode);

            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                readErrors(responseMap, json);

                // "$.result" takes the whole result node, whatever its shape. A missing result is
                // only logged.
                responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }
}

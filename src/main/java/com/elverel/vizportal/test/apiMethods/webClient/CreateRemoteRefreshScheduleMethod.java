/*
 * Sends a createRemoteRefreshSchedule call with a target id, a refresh type and a schedule passed
 * as JSON, and returns a map with the response code, the raw JSON, any errors and the whole result
 * object. Nothing is required up front, and the only default check is a 200 status.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class CreateRemoteRefreshScheduleMethod extends WebClientAPIMethodBase {
    @Override
    public String getMethodName() {
        return "createRemoteRefreshSchedule";
    }

    @Override
    protected void addRequiredCallParameters() {
        // no required parameters
    }

    @Override
    protected Map<String, Object> runit() {
        Map<String, Object> responseMap = new HashMap<>();

        addStringToParamsListWithKey(StringConstants.targetId);
        addStringToParamsListWithKey(StringConstants.refreshType);
        // The schedule is added with the JSON helper, unlike the two string fields above.
        addJsonToParamsListWithKey(StringConstants.schedule);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                // The entire result node is stored whatever its shape; if the reply has no result,
                // the JsonPath error is caught and only the entries put before it remain.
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

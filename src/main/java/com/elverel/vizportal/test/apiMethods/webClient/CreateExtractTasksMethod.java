/*
 * Runs the createExtractTasks web-client call and turns its reply into a response map.
 * addRequiredCallParameters ensures entries for the four inputs the call needs. runit adds them to
 * the request and sends it through getResponse, then records the status code, raw JSON, error
 * details and the $.result value. The two verification methods then assert on that data as
 * m_response.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class CreateExtractTasksMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "createExtractTasks";
    }

    @Override
    protected void addRequiredCallParameters() {
        // Each of the four inputs gets a placeholder only when absent, so a value given by the
        // test case is kept.
        m_inputParams.putIfAbsent(StringConstants.scheduleId, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.targetType, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.targetIds, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.type, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        Map<String, Object> responseMap = new HashMap<>();

        addStringToParamsListWithKey(StringConstants.scheduleId);
        addStringToParamsListWithKey(StringConstants.targetType);
        // targetIds is added as JSON rather than as a string, so its value is embedded as-is
        // instead of being quoted.
        addJsonToParamsListWithKey(StringConstants.targetIds);
        addStringToParamsListWithKey(StringConstants.type);

        TabHttpResponse tabHttpResponse = getResponse();

        // Any failure while reading the status, body or $.result is logged and swallowed. The map
        // is still returned with whatever was stored before the failure, such as the response
        // code, so negative test cases can check it.
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // A 401 reply leaves only the status code in the map; the body is never read.
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                // Extracts the extract tasks that were created.
                responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
            }
        } catch (Exception e) {
            s_logger.info(
                    "Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // The expected code is boxed because runit stores it as an Integer. errorCount is compared
        // only when readErrors put it in the map.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        if (m_response.containsKey(StringConstants.errorCount)) {
            Assert.assertEquals(0, m_response.get(StringConstants.errorCount));
        }
    }

    @Override
    protected void customVerification() {
        // Checks the status code and the error details against whatever the test case expects.
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        // TODO: Add verification for result
    }
}

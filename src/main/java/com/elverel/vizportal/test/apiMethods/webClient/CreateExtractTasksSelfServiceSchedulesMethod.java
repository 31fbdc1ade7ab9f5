/*
 * Runs createExtractTasksSelfServiceSchedules, which differs from createExtractTasks by sending a
 * schedule value as JSON plus a scheduleName, instead of a scheduleId. Five inputs get placeholder
 * entries, and runit adds them to the request and sends the call. It then stores the status code,
 * JSON body, error details and $.result, which the verification methods read back from m_response.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class CreateExtractTasksSelfServiceSchedulesMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "createExtractTasksSelfServiceSchedules";
    }

    @Override
    protected void addRequiredCallParameters() {
        // Placeholders are set only for inputs the test case left out, keeping any given values.
        m_inputParams.putIfAbsent(StringConstants.schedule, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.targetType, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.targetIds, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.type, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.scheduleName, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        Map<String, Object> responseMap = new HashMap<>();

        // The schedule is sent as JSON, unlike the scheduleId string of the plain extract-task
        // call.
        addJsonToParamsListWithKey(StringConstants.schedule);
        addStringToParamsListWithKey(StringConstants.targetType);
        addJsonToParamsListWithKey(StringConstants.targetIds);
        addStringToParamsListWithKey(StringConstants.type);
        addStringToParamsListWithKey(StringConstants.scheduleName);

        TabHttpResponse tabHttpResponse = getResponse();

        // Exceptions from the status line, the body or a missing $.result are logged and ignored.
        // The caller still gets the partly filled map, with the response code stored first.
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // On 401 the body is skipped, so json, errors and result stay absent.
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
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
        // A reply with any status other than 200, or with a nonzero errorCount, fails the default
        // check. A missing errorCount is not checked at all.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        if (m_response.containsKey(StringConstants.errorCount)) {
            Assert.assertEquals(0, m_response.get(StringConstants.errorCount));
        }
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        // TODO: Add verification for result
    }
}

/*
 * Creates a schedule with the createSchedule call from a name, action, priority, parallel flag,
 * linked-task flag, schedule type and JSON schedule details. The new schedule's id is read from
 * result.id and stored as scheduleId, which the default check requires to be an integer alongside
 * a 200 status.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class CreateScheduleMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "createSchedule";
    }

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();

        addStringToParamsListWithKey(StringConstants.name);
        addStringToParamsListWithKey(StringConstants.scheduledAction);
        addStringToParamsListWithKey(StringConstants.priority);
        addStringToParamsListWithKey(StringConstants.parallel);
        addStringToParamsListWithKey(StringConstants.enabledForLinkedTasks);
        addStringToParamsListWithKey(StringConstants.scheduleType);
        // Schedule details go through the JSON helper, unlike the scalar fields above.
        addJsonToParamsListWithKey(StringConstants.scheduleDetails);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                // Errors are read before the id, so a reply lacking result.id still has its errors
                // recorded before JsonPath throws.
                responseMap.put(StringConstants.scheduleId, JsonPath.read(json, "$.result.id"));
            }
        } catch (Exception e) {
            // The failure is only logged, so runit still returns the partial map, for example one
            // without scheduleId when the reply carried errors.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        verifyValueIsInt(StringConstants.scheduleId);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.scheduleId);
    }
}

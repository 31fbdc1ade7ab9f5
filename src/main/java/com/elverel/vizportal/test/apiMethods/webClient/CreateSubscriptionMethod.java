/*
 * Creates a subscription with the createSubscription call, sending schedule id, subject, target
 * type and id, customized view id and the data-condition fields. The new subscription's id from
 * result.id is stored as subscriptionId, and the default check requires a 200 status and an
 * integer id; there are no required parameters, so nothing gets a placeholder.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class CreateSubscriptionMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {return "createSubscription";}

    @Override
    protected void addRequiredCallParameters(){ }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();

        addStringToParamsListWithKey(StringConstants.scheduleId);
        addStringToParamsListWithKey(StringConstants.subject);
        addStringToParamsListWithKey(StringConstants.targetType);
        addStringToParamsListWithKey(StringConstants.targetId);
        addStringToParamsListWithKey(StringConstants.customizedViewId);
        addStringToParamsListWithKey(StringConstants.dataConditionType);
        addStringToParamsListWithKey(StringConstants.dataCondition);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // Only 401 skips body parsing; any other code, error codes included, still has its
            // JSON and errors read.
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                // If the reply has no result.id, JsonPath throws and the catch leaves
                // subscriptionId out, while the errors read just before remain.
                responseMap.put(StringConstants.subscriptionId, JsonPath.read(json, "$.result.id"));
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        verifyValueIsInt(StringConstants.subscriptionId);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.subscriptionId);
    }
}

/*
 * Runs assignPermissionsToContents, which returns an action id, and by default waits for that
 * action to finish. runit sends authorizables as JSON and stores the status code, body and errors.
 * It then reads $.result.actionId and, unless the test case supplied an async key, merges the map
 * from AwaitActionCompleteMethod.wait into the one it returns. The only exception caught in runit
 * is a NullPointerException while reading the action id.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * this class represents the assignPermissionsToContents API call
 */

public class AssignPermissionsToContentsMethod extends WebClientAPIMethodBase {

    /**
     * runit sets this from the input params on each run, and it decides whether the action is
     * awaited.
     */
    private boolean m_async = false;

    @Override
    public String getMethodName() {
        return "assignPermissionsToContents";
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        // errorCount is compared as an Integer, so the assertion passes only if readErrors stored
        // an Integer zero.
        Assert.assertEquals(Integer.valueOf(0), m_response.get(StringConstants.errorCount));
        verifyValueExists(StringConstants.actionId);
    }

    @Override
    protected void customVerification() {
        // Every key in the verify params is checked, not a fixed list, so a test case can verify
        // keys added by runit or by the await call.
        for(String paramName : m_verifyParams.keySet()) {
            verifyValue(paramName);
        }
    }

    /**
     * {@inheritDoc}
     *
     * This API method has an optional async argument. If it is not present, the returned action ID is awaited until the action completes.
     *
     */
    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        // Only the presence of the async key matters and its value is ignored, so "async: false"
        // still skips the wait.
        m_async = m_inputParams.containsKey("async");
        addJsonToParamsListWithKey(StringConstants.authorizables);

        TabHttpResponse tabHttpResponse = getResponse();
        int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
        responseMap.put(StringConstants.responseCode, responseCode);
        if(responseCode == 401) {
            return responseMap;
        }

        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        readErrors(responseMap, json);

        String actionId;
        try {
            actionId = JsonPath.read(json, "$.result." + StringConstants.actionId).toString();
            responseMap.put(StringConstants.actionId, actionId);

        } catch (NullPointerException e) {
            s_logger.info("operation did not return an acitonId. Depending on the test case this may be expected.");
            return responseMap;
        }
        if (!m_async) {
            // putAll lets any key returned by the wait replace a same-named key from the call's
            // own response.
            Map<String, Object> awaitMap = AwaitActionCompleteMethod.wait(actionId, Integer.valueOf(60000), Integer.valueOf(-1));
            responseMap.putAll(awaitMap);
        }
        return responseMap;
    }
}

/*
 * Calls the deleteFlows endpoint with the ids input sent as JSON. It maps the reply to its status
 * code, raw body, errors and result field, and stops after the code on a 401. Unlike the similar
 * delete calls, a failure while reading the reply ends the run with an exception instead of
 * returning a partial map.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * Class that calls the deleteFlows WebClient API
 */
public class DeleteFlowsMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "deleteFlows";
    }

    @Override
    protected void addRequiredCallParameters() {
        // A placeholder fills ids when none is given, so the request still carries an ids
        // parameter.
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
    }

    /**
     * This is the main method for making call to the WebClientAPI
     *
     * @return Map - the response object for the webclient call
     */
    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        addJsonToParamsListWithKey(StringConstants.ids);
        TabHttpResponse tabHttpResponse = getResponse();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // A 401 body is not read, so the map holds only the code.
            if (responseCode == 401) {
                return responseMap;
            } else {
                String json = tabHttpResponse.getContent();
                // The raw body is logged at debug level before parsing, so it is visible even when
                // reading $.result then fails.
                s_logger.debug(String.format("JSON Response received for deleteFlows call: %s", json));
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);

                // JsonPath throws when the body has no $.result, which leads to the rethrow below.
                responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
            }
        } catch (Exception e) {
            s_logger.error("Failed to get all expected values from response. This might be expected based on test case");
            // Rethrowing wrapped in a RuntimeException means a missing $.result or an unreadable
            // body fails the run rather than yielding a partial map.
            throw new RuntimeException(e);
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // The message makes a failed status check name the cause in the assertion error.
        Assert.assertEquals("Non 200 status code found: ", Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }
}

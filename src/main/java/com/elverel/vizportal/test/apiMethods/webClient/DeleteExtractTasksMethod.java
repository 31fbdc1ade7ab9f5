/*
 * Calls the deleteExtractTasks endpoint with the ids input sent as JSON. It turns the reply into a
 * map of status code, raw body, errors and the result field. A 401 reply stops after the status
 * code, and any failure while reading the reply is logged and the partial map returned.
 * Verification expects 200 unless the test lists its own checks.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * Class that calls the deleteExtractTasks WebClient API
 */
public class DeleteExtractTasksMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "deleteExtractTasks";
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
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);

                // JsonPath throws when the body has no $.result; the catch below keeps the code,
                // body and errors already stored.
                responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed because a failing reply may be what the test
            // expects.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }
}

/*
 * Runs flows by sending the ids input as JSON to the runFlows call and recording the status code,
 * body, errors and $.result. Unlike the tag methods, any failure while reading the response is
 * logged as an error and rethrown, so a response without $.result stops the test.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.junit.Assert;

public class RunFlowsMethod extends WebClientAPIMethodBase {
    @Override
    public String getMethodName() {
        return "runFlows";
    }

    @Override
    protected void addRequiredCallParameters() {
        // The placeholder makes sure the ids key exists when runit adds it.
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        addJsonToParamsListWithKey(StringConstants.ids);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            if (responseCode != HttpStatus.SC_UNAUTHORIZED ) {
                String json = tabHttpResponse.getContent();
                // The raw body is logged at debug level before parsing, so it is recorded even
                // when the parsing below fails.
                s_logger.debug(String.format("JSON Response received for runFlows call: %s", json));
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                responseMap.put(StringConstants.result, JsonPath.read(json,"$.result"));
            }

        }
        catch (Exception e) {
            s_logger.error("Failed to get all expected values from response. This might be expected based on test case");
            // Wrapping in RuntimeException keeps the original cause while leaving runit free of
            // checked exceptions.
            throw new RuntimeException(e);
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {

        // The message prefix is shown on failure; the comparison still relies on the status having
        // been stored as a boxed Integer.
        Assert.assertEquals("Non 200 status code found: ", HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }
}

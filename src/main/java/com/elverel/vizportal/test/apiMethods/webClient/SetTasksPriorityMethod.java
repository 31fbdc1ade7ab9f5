/*
 * Runs the setExtractTasksPriority call, sending ids as JSON and priority as a string. It collects
 * the status code, raw body, parsed errors and the $.result value into the verification map.
 * Inputs the test omits are filled with placeholders first. Default verification checks only for
 * status 200; custom verification checks any requested code and the errors.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.junit.Assert;

public class SetTasksPriorityMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "setExtractTasksPriority";
    }

    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent keeps any value the test case supplied; only absent keys get the
        // DEFAULT_VALUE placeholder, so both keys always exist before runit adds them.
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.priority, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        Map response = new HashMap<>();

        addJsonToParamsListWithKey(StringConstants.ids);
        addStringToParamsListWithKey(StringConstants.priority);

        TabHttpResponse tabHttpResponse = this.getResponse();

        // Any exception here, such as JsonPath's error when the body has no $.result, is logged
        // and swallowed. The map is then returned with whatever entries were stored before the
        // failure.
        try{
            Integer responseCode =
                            tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            response.put(StringConstants.responseCode, responseCode);

            if(responseCode == HttpStatus.SC_UNAUTHORIZED) return response;

            String json = tabHttpResponse.getContent();
            response.put(StringConstants.json,json);

            readErrors(response,json);

            response.put(StringConstants.result, JsonPath.read(json, "$.result"));

        } catch (Exception e){
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return response;
    }


    @Override
    protected void defaultVerification() {
        Assert.assertEquals(new Integer(HttpStatus.SC_OK),
                             m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }
}

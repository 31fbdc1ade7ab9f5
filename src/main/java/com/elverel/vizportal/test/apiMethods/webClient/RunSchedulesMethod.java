/*
 * Calls the runSchedules web client method with an ids input and collects its status code, raw
 * body, errors and result into a response map. When the caller gives no ids,
 * addRequiredCallParameters fills a placeholder. runit adds ids as a JSON parameter before
 * getResponse, then parses the reply, and the two verification methods check that map; by default
 * they require a 200 status.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class RunSchedulesMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "runSchedules";
    }

    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent keeps any ids value the test case supplied and fills the placeholder only
        // when the key is missing.
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        addJsonToParamsListWithKey(StringConstants.ids);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // A 401 reply stores only the code, so json and result stay absent from the map.
            if (responseCode != 401) {

                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                // JsonPath throws if the body has no result, and the catch below turns that into a
                // log line, leaving whatever was stored before it.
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

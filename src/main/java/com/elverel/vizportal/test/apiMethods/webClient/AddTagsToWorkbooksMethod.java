/*
 * Sends the addTagsToWorkbooks call with ids and tags passed through as JSON. The status code
 * always goes into the returned map, and the body, errors and $.result are added unless the status
 * is 401. Failures while reading the reply are only logged. The default check asks for 200.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class AddTagsToWorkbooksMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "addTagsToWorkbooks";
    }

    @Override
    protected void addRequiredCallParameters() {
        // A missing ids or tags key gets the "DEFAULT_VALUE" placeholder before the request is
        // built.
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.tags, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        addJsonToParamsListWithKey(StringConstants.ids);
        addJsonToParamsListWithKey(StringConstants.tags);

        TabHttpResponse tabHttpResponse = getResponse();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // A 401 body is skipped, leaving just responseCode.
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();

                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
            }

        } catch (Exception e) {
            // Because responseCode is stored first, a body missing $.result still returns a map
            // with the status for verification.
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

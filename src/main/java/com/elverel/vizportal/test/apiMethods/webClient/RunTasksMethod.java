/*
 * Calls the runExtractTasks web client method with an ids input and gathers the reply's status,
 * body, errors and result into a map. Missing ids get a placeholder first. runit adds ids as a
 * JSON parameter and reads the response. The verification methods then check the stored code,
 * which must be 200 by default, and any expected errors.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class RunTasksMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "runExtractTasks";
    }

    @Override
    protected void addRequiredCallParameters() {
        // Only an absent ids key gets the placeholder; a value from the test case is kept.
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
            // On 401 the body is skipped, so the map holds just responseCode.
            if (responseCode != 401) {

                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                // A body that is not JSON or lacks result makes JsonPath throw; the catch logs it
                // and the map keeps the entries added so far.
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

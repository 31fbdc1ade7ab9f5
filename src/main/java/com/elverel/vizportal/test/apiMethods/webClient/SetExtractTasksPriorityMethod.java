/*
 * Drives setExtractTasksPriority. Missing ids and priority inputs get "DEFAULT_VALUE", then runit
 * sends ids through the JSON helper and priority as a string. It stores the status code and, for
 * any status other than 401, the body, its errors and the $.result value. The default check asks
 * only for status 200, and the custom check compares status and errors with what the test case
 * expects.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class SetExtractTasksPriorityMethod extends WebClientAPIMethodBase {
    @Override
    public String getMethodName() {
        return "setExtractTasksPriority";
    }
    
    @Override
    protected void addRequiredCallParameters()
    {
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.priority, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        Map<String, Object> responseMap = new HashMap<String, Object>();

        addJsonToParamsListWithKey(StringConstants.ids);
        addStringToParamsListWithKey(StringConstants.priority);

        TabHttpResponse tabHttpResponse = getResponse();
        try
        {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // On 401 the body is not read, so json, result and the error entries stay absent from
            // the map.
            if (responseCode != 401)
            {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
                // JsonPath.read throws when $.result is missing; the catch below then leaves json
                // and errors stored but no result.
                responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
            }
        }
        catch (Exception e)
        {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }
}

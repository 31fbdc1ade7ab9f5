/*
 * Drives setScheduleName. Missing id and name inputs get "DEFAULT_VALUE", then runit sends both as
 * plain strings. It stores the status code and, unless that code is 401, the body and its errors.
 * The default check wants status 200 only, and the custom check compares status and errors with
 * the test case's expectations.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class SetScheduleNameMethod extends WebClientAPIMethodBase
{
    @Override
    public String getMethodName()
    {
        return "setScheduleName";
    }
    
    @Override
    protected void addRequiredCallParameters()
    {
        // putIfAbsent leaves any test-supplied id or name untouched.
        m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    }
    
    @Override
    protected Map<String, Object> runit()
    {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        
        addStringToParamsListWithKey(StringConstants.id);
        addStringToParamsListWithKey(StringConstants.name);
        
        TabHttpResponse tabHttpResponse = getResponse();
        try
        {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
    
            // A 401 response skips the body, so the map then holds responseCode alone.
            if (responseCode != 401)
            {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
            }
        }
        catch (Exception e)
        {
            // Any exception while reading the response is logged and the partly filled map is
            // still returned, so the verification step decides the outcome.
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

/*
 * Drives setSubscriptionSubject. Missing id and subject inputs get "DEFAULT_VALUE", then runit
 * sends both as strings. It stores the status code and the body, and parses errors from the body
 * only when the status is not 401. The default check asks for status 200, and the custom check
 * compares status and errors with the test case.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class SetSubscriptionSubjectMethod extends WebClientAPIMethodBase
{
    @Override
    public String getMethodName()
    {
        return "setSubscriptionSubject";
    }
    
    @Override
    protected void addRequiredCallParameters()
    {
        m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.subject, "DEFAULT_VALUE");
    }
    
    @Override
    protected Map<String, Object> runit()
    {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        
        addStringToParamsListWithKey(StringConstants.id);
        addStringToParamsListWithKey(StringConstants.subject);
        
        TabHttpResponse tabHttpResponse = getResponse();
        try
        {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
    
            // The body is read and stored before the 401 guard, so json is present for every
            // status, including 401.
            String json = tabHttpResponse.getContent();
            responseMap.put(StringConstants.json, json);
            
            if (responseCode != 401)
            {
                readErrors(responseMap, json);
            }
        }
        catch (Exception e)
        {
            // Exceptions are logged and the map is returned as filled so far; for example, if
            // reading the body throws, only responseCode is present.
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

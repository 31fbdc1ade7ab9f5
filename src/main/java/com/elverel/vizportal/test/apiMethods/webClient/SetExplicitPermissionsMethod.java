/*
 * Drives the setExplicitPermissions call with a single permissions input and checks its outcome.
 * runit sends the request and stores the request string, the status code and, unless the status is
 * 401, the body and its errors. defaultVerification demands status 200 with errorCount 0.
 * customVerification compares status and errors with the test case and, when a json expectation is
 * given, matches it leniently against the body.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.GlobalResponseMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.junit.Assert;
import org.skyscreamer.jsonassert.JSONAssert;

public class SetExplicitPermissionsMethod extends WebClientAPIMethodBase
{
    @Override
    public String getMethodName()
    {
        return "setExplicitPermissions";
    }
    
    @Override
    protected void addRequiredCallParameters()
    {
        m_inputParams.putIfAbsent(StringConstants.permissions, "DEFAULT_VALUE");
    }
    
    @Override
    protected Map<String, Object> runit()
    {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        
        String requestString = addJsonToParamsListWithKey(StringConstants.permissions);
        
        TabHttpResponse tabHttpResponse = getResponse();
        try
        {
            // The request string is stored before the status is read, so it stays in the map even
            // if reading the response throws.
            responseMap.put(StringConstants.permissions, requestString);
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
    
            if (responseCode != 401)
            {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
        
                readErrors(responseMap, json);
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
        Assert.assertEquals(Integer.valueOf(0), m_response.get(StringConstants.errorCount));
    }
    
    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        
        // Requires responseCode in the map, because unboxing a missing value into int throws
        // NullPointerException.
        int responseCode = (Integer) m_response.get(StringConstants.responseCode);
        if (responseCode != 401)
        {
            String actual = (String) m_response.get(StringConstants.json);
            String expected = m_verifyParams.get(StringConstants.json);
            // isBlank treats null, empty and whitespace-only expectations alike, so the body
            // comparison runs only when the test case set real json text.
            if (!StringUtils.isBlank(expected))
            {
                expected = GlobalResponseMap.resolveInnerReferences(expected);
    
                s_logger.debug("Expected: " + expected);
                s_logger.debug("Actual:   " + actual);
    
                try
                {
                    // Non-strict mode lets the actual body carry extra fields and arrays in any
                    // order; for example, expected {"a":1} passes against {"a":1,"b":2}.
                    JSONAssert.assertEquals(expected, actual, false);
                } catch (JSONException e)
                {
                    // A malformed expected or actual JSON string becomes a test failure rather
                    // than an uncaught exception.
                    Assert.fail(e.getMessage());
                }
            }
        }
    }
}

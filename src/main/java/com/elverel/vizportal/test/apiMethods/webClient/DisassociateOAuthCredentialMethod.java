/*
 * Test wrapper for the disassociateOAuthCredential web-client call. runit queues resourceId and
 * resourceType, sends the request through getResponse, and stores the status code, the body and
 * any errors in a map that the verification methods later read as m_response. Default verification
 * expects 200.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.junit.Assert;

public class DisassociateOAuthCredentialMethod extends WebClientAPIMethodBase
{

    @Override
    public String getMethodName()
    {
        return "disassociateOAuthCredential";
    }

    @Override
    protected void addRequiredCallParameters()
    {}

    @Override
    protected Map<String, Object> runit()
    {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        // Both keys are queued before getResponse is called.
        addStringToParamsListWithKey(StringConstants.resourceId);
        addStringToParamsListWithKey(StringConstants.resourceType);

        TabHttpResponse tabHttpResponse = getResponse();

        try
        {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // A 401 stores only the status code; any other status also stores the body and the
            // errors read from it.
            if (responseCode != HttpStatus.SC_UNAUTHORIZED)
            {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                // Extract and store errors if they exist
                readErrors(responseMap, json);
            }
        }
        catch (Exception e)
        {
            // A failure while reading the response is only logged, and the map is still returned
            // with whatever was stored before the failure.
            s_logger.info(
                    "Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(HttpStatus.SC_OK, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }
}

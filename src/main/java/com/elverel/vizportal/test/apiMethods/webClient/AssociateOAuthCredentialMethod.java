/*
 * Sends associateOAuthCredential with credentialId, resourceId and resourceType as plain string
 * parameters. It keeps the status code and, unless the status is 401, the raw body and any errors.
 * No placeholders are added for missing keys. The default check asks for a 200 status.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * this class represents the associateOAuthCredential API call
 */
public class AssociateOAuthCredentialMethod extends WebClientAPIMethodBase {

    // Adds no default required parameters.
    @Override
    protected void addRequiredCallParameters() {
    }

    @Override
    public String getMethodName() {
        return "associateOAuthCredential";
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        // The three values are added as strings, not as JSON, in this order.
        addStringToParamsListWithKey(StringConstants.credentialId);
        addStringToParamsListWithKey(StringConstants.resourceId);
        addStringToParamsListWithKey(StringConstants.resourceType);
        
        TabHttpResponse tabHttpResponse = getResponse();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // No $.result is read, so a 200 reply leaves only responseCode, json and whatever
            // readErrors adds.
            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();

                responseMap.put(StringConstants.json, json);
                readErrors(responseMap, json);
            }

        } catch (Exception e) {
            // Reached if reading the status or the body fails. When the status was read, it is
            // already in the map that is returned.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");

        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // Errors are not asserted by default, only the status.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
    }

}

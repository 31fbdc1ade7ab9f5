/*
 * Creates a group through the createGroup call and records both what was sent and what came back.
 * runit supplies the name, falling back to a random alphanumeric string, along with the
 * grant-license mode and site role, and echoes those values into the response map. It then sends
 * the request and, on a 200 reply, reads the new group's id. Default verification requires status
 * 200 and an id.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class CreateGroupMethod extends WebClientAPIMethodBase {
    @Override
    public String getMethodName() {
        return "createGroup";
    }

    @Override
    protected void addRequiredCallParameters() {
        // Only name gets a placeholder; grantLicenseMode and siteRole are not forced into the
        // inputs.
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        // The id is present only when runit parsed a 200 reply, so any other status also fails
        // here.
        verifyValueExists(StringConstants.id);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.id);
    }

    @Override
    protected Map<String, Object> runit() {
        Map<String, Object> responseMap = new HashMap<>();

        // Probably needs to move to default implementation in base class, as all rest methods should fill all parameters, either by yaml or hardcoded
        String name = addStringToParamsListWithKey(StringConstants.name, Randomness.random.nextAlphanumeric());
        String grantLicenseMode = addStringToParamsListWithKey(StringConstants.grantLicenseMode);
        String siteRole = addStringToParamsListWithKey(StringConstants.siteRole);

        // Adds it to responseMap so query can also use
        responseMap.put(StringConstants.name, name);
        // The values returned by the add calls are stored, including the random name when the test
        // gave none. This lets the map show what was actually sent.
        responseMap.put(StringConstants.grantLicenseMode, grantLicenseMode);
        responseMap.put(StringConstants.siteRole, siteRole);

        // Adds it to parameter list so the test call send this entry
        addStringToParamsListWithKey(StringConstants.grantLicenseMode);
        addStringToParamsListWithKey(StringConstants.siteRole);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                // Errors and id are read only on 200; other non-401 codes keep just the status
                // code and the raw JSON.
                if (responseCode == 200) {
                    readErrors(responseMap, json);
                    responseMap.put(StringConstants.id, JsonPath.read(json, "$.result.id"));
                }
            }
        } catch (Exception e) {
            // Swallowing the exception returns a map without id, which fails default verification
            // but lets expected-failure cases continue.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }
}

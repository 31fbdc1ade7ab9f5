/*
 * Wraps the generatePublicKey call and checks its result. runit turns the HTTP response into a
 * flat map holding the status code, the raw JSON, the key id, the modulus and the exponent. Both
 * verification methods then check that map through m_response. The call takes no parameters, so
 * runit adds nothing before fetching the response.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class GeneratePublicKeyMethod extends WebClientAPIMethodBase {
    public GeneratePublicKeyMethod() {
        super();
    }

    @Override
    public String getMethodName() {
        return "generatePublicKey";
    }

    @Override
    protected void addRequiredCallParameters() {
        //No required params
    }

    @Override
    protected Map<String, Object> runit() {
        // Entries go into the map one at a time, so whatever was stored before an exception is
        // still returned.
        HashMap<String,Object> responseMap = new HashMap<String,Object>();
        TabHttpResponse tabHttpResponse;
        String json;
        Object modulus, exponent, keyId;
        int responseCode;

        //Extract values from response.
        tabHttpResponse = getResponse();
        try {
            responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // A 401 stops here with only the status code in the map, which then fails the 200
            // check in defaultVerification.
            if(responseCode != 401){
                json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                // All three paths are read before any of them is stored, so one missing path
                // throws and leaves all three values out of the map.
                keyId    = JsonPath.read(json, "$.result.keyId");
                modulus  = JsonPath.read(json, "$.result.key.n");
                exponent = JsonPath.read(json, "$.result.key.e");

                responseMap.put(StringConstants.keyId,    keyId);
                responseMap.put(StringConstants.modulus,  modulus);
                responseMap.put(StringConstants.exponent, exponent);
            }
        }catch(Exception e){
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // The status is compared as a boxed Integer, the type runit stored, and a missing code
        // reads as null and fails.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        verifyValueExists(StringConstants.keyId);
        verifyValueExists(StringConstants.modulus);
        verifyValueExists(StringConstants.exponent);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded( StringConstants.responseCode);
        verifyValueIfNeeded( StringConstants.keyId);
        verifyValueIfNeeded( StringConstants.modulus);
        verifyValueIfNeeded( StringConstants.exponent);
    }
}

/*
 * Calls the embed target endpoint with a token and a target taken from the test inputs, then
 * stores the status code, raw body and result object in a map. Default verification asserts status
 * 200; custom verification checks the response code against expectations if needed and then checks
 * errors.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class ConnectedAppsLoginMethod extends WebClientAPIMethodBase{

    @Override
    public String getMethodName() {
        return "auth/embed/target";
    }

    @Override
    protected void defaultVerification() {
        // Compares with Integer.valueOf(200) because runit autoboxes the int status into an
        // Integer; a value of another numeric type would not be equal.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {

        verifyValueIfNeeded(StringConstants.responseCode);

        verifyErrors();
    }


    @Override
    protected Map<String, Object> runit() {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        String url = createMethodUrlString();
        s_logger.info("Get: " + url);

        String tok = m_inputParams.get(StringConstants.token);
        String tar = m_inputParams.get(StringConstants.target);

        //Add http parameters
        addStringToParamsListWithKey(StringConstants.token);
        addStringToParamsListWithKey(StringConstants.target);
        //Add the input values for token and target
        m_httpParamslist.put(StringConstants.token, tok);
        // These explicit puts run after the helper calls, so the request carries the input values
        // under these keys, replacing anything stored under the same key before.
        m_httpParamslist.put(StringConstants.target, tar);

        // Both parameters must be in place before this call, since the GET is issued here.
        TabHttpResponse tabHttpResponse = getResponseWithGetCall();


        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode,responseCode);

            String cont = tabHttpResponse.getContent();
            responseMap.put(StringConstants.json,cont);

            // Unlike the certificate login, the raw body is stored even on 401; only error reading
            // and result extraction are skipped for that status.
            if (responseCode != 401) {
                // read errors from response
                readErrors(responseMap, cont);

                //Set result object
                responseMap.put(StringConstants.result,JsonPath.read(cont,"$.result",
                        new Predicate[0]));

            }


            // On success the whole result node is stored under one key, so checks must navigate it
            // themselves.
            return responseMap;
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected " +
                            "based on test case");
        }
        return responseMap;
    }
}

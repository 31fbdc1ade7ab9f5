/*
 * Wraps the generateZiplog call and checks its result. Required parameters get a default
 * authenticity token. runit then waits on the search index, adds the optional logsUpToDate
 * parameter and records the status, JSON, error data and raw result. The verification methods
 * check the status and errors from that map.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * Class contains everything needed to make the generateZiplog API call
 * and verify the result.
 */
public class GenerateZiplogMethod extends WebClientAPIMethodBase {
    public GenerateZiplogMethod() {
        super();
    }

    @Override
    public String getMethodName() {
        return "generateZiplog";
    }

    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent keeps any token the test case supplied and fills in the default only when
        // none was given.
        m_inputParams.putIfAbsent( StringConstants.authenticity_token, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String,Object> responseMap = new HashMap<String,Object>();
        String json;
        TabHttpResponse tabHttpResponse;
        int responseCode;

        // This runs before getResponse, so any wait it performs comes before the response is
        // fetched.
        waitForSolrDeprecated(m_inputParams);
        // Sent only when given.
        addStringToParamsListWithKey(StringConstants.logsUpToDate);

        //Extract values from response.
        tabHttpResponse = getResponse();
        try {
            responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            if(responseCode != 401){
                json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                // Errors are read before the result, so error details are already in the map if
                // the result path is missing and throws.
                this.readErrors(responseMap, json);

                responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
            }
        }catch(Exception e){
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded( StringConstants.responseCode);
        verifyErrors();
    }
}

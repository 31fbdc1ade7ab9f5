/*
 * Wraps the getActionableObjects call, which takes an authorizables JSON parameter and returns a
 * list of ids. runit flattens that list into an idCount string and per-index keys such as
 * ids.0.id. customVerification walks the same keys using the stored count, so the key format in
 * both places must match.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

/**
 * Class contains everything needed to make the getActionableObjects API call
 * and verify the result.
 */
public class GetActionableObjectsMethod extends WebClientAPIMethodBase {
    public GetActionableObjectsMethod() {
        super();
    }

    @Override
    public String getMethodName() {
        return "getActionableObjects";
    }

    @Override
    protected void addRequiredCallParameters() {
        // Ensures authorizables exists when runit adds it as JSON, while a value supplied by the
        // test case wins.
        m_inputParams.putIfAbsent( StringConstants.authorizables, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String,Object> responseMap = new HashMap<String,Object>();
        String json, keyNamePrefix;
        Integer idCount;
        TabHttpResponse tabHttpResponse;
        int responseCode;

        //Add params that have data.
        addJsonToParamsListWithKey(StringConstants.authorizables);

        //Extract values from response.
        tabHttpResponse = getResponse();
        try {
            responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            if(responseCode != 401){
                json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                this.readErrors(responseMap, json);

                // This inner catch handles a response whose result or ids path is missing: idCount
                // becomes "0" instead of staying unset. Other failures fall through to the outer
                // catch.
                try {
                    responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
                    List<String> ids = JsonPath.read(json, "$.result.ids[*]");
                    idCount = ids.size();
                    // The count is stored as a string because customVerification parses it back
                    // with Integer.parseInt. For three ids, the keys ids.0.id through ids.2.id are
                    // written.
                    responseMap.put(StringConstants.idCount, idCount.toString());
                    for (int i = 0; i < idCount; i++) {
                        keyNamePrefix = "ids." + i + ".";
                        responseMap.put(keyNamePrefix + StringConstants.id, ids.get(i));
                    }
                } catch (PathNotFoundException pnfe) {
                    responseMap.put(StringConstants.idCount, "0");
                }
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
        int idCount;
        String keyNamePrefix;
        verifyValueIfNeeded( StringConstants.responseCode);
        verifyValueIfNeeded( StringConstants.idCount);
        this.verifyErrors();
        // Per-id checks run only when the test case verifies idCount. They loop over the count the
        // response actually returned, not the expected one.
        if (m_verifyParams.containsKey( StringConstants.idCount)){
            idCount = Integer.parseInt((String) m_response.get( StringConstants.idCount));
            for (int i = 0; i < idCount; i++) {
                keyNamePrefix = "ids." + i + ".";
                verifyValueIfNeeded( keyNamePrefix + StringConstants.id);
            }
        }
    }
}

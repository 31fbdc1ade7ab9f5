/*
 * Calls getServerInfo through the inherited request flow and flattens the process list in its
 * reply into index-prefixed map keys. constructParamProperties declares the authenticity_token
 * parameter. customizeResponseMap stores processCount along with each process's type, host and
 * port. The verification methods check those keys after the inherited error checks.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.VerifiableHttpAPIWrapperMethodBase;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetServerInfoMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "getServerInfo";
    }


    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        returnList.add(new ParamProperties(StringConstants.authenticity_token, false, true));
        return returnList;
    }

    @Override
    protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
        String json = tabHttpResponse.getContent();
        // result.processes[*]
        List<String> processNames = JsonPath.read(json, "$.result.processes[*].type");
        // Stored as a string, so two processes give "2", and the verification methods cast it back
        // to String before parsing. No try surrounds these reads, so a missing path throws out of
        // this method.
        responseMap.put(StringConstants.processCount, Integer.toString(processNames.size()));
        int processCount = processNames.size();
        for (int i = 0; i < processCount; i++) {
            String jsonPathPrefix = "$.result.processes["+Integer.toString(i) + "].";
            // Index 0 gives keys that start with "0" plus globalCalledAsChar, the same prefix the
            // defaultVerification loop rebuilds.
            String keyNamePrefix = "" + Integer.toString(i) + StringConstants.globalCalledAsChar;
            responseMap.put(keyNamePrefix+StringConstants.processType,
                    JsonPath.read(json, jsonPathPrefix + "type"));
            responseMap.put(keyNamePrefix+StringConstants.processHost,
                    JsonPath.read(json, jsonPathPrefix + "host"));
            responseMap.put(keyNamePrefix+StringConstants.processPort,
                    JsonPath.read(json, jsonPathPrefix + "port"));
        }
    }

    @Override
    protected void defaultVerification() {
        super.defaultVerification(); // verify the error array
        verifyValueIsInt(StringConstants.processCount);
        // Relies on processCount being a string; for "3" the loop checks prefixes 0, 1 and 2.
        int processCount = Integer.parseInt((String) m_response.get(StringConstants.processCount));
        for (int i = 0; i < processCount; i++) {
            String keyNamePrefix = "" + Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.processType);
            verifyValueExists(keyNamePrefix + StringConstants.processHost);
            verifyValueExists(keyNamePrefix + StringConstants.processPort);
        }
    }

    @Override
    protected void customVerification() {
        super.customVerification(); // verify the error array
        verifyValueIfNeeded(StringConstants.processCount);
        // Per-process checks run only when the verify parameters include processCount, and they
        // use the count read from the response.
        if (m_verifyParams.containsKey("processCount")) {
            int count = Integer.parseInt((String) m_response.get(StringConstants.processCount));
            // Hands the count, the processPort key and a callback to verifyListIgnoreOrder. The
            // callback compares host and type under whatever response and verify prefixes it
            // receives, so port is not compared inside it.
            verifyListIgnoreOrder(count, StringConstants.processPort, new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements() {
                @Override
                public void verifyValues(String responseKeyPrefix, String verifyKeyPrefix) {
                    verifyValueIfNeeded(responseKeyPrefix +StringConstants.processHost, verifyKeyPrefix +StringConstants.processHost);
                    verifyValueIfNeeded(responseKeyPrefix +StringConstants.processType, verifyKeyPrefix +StringConstants.processType);
                }
            });
        }
    }
}

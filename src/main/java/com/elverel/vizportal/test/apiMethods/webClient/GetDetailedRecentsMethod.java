/*
 * Wraps the getDetailedRecents web-client call for test cases: it declares three call parameters,
 * flattens the response JSON into a response map, and then verifies that map. customizeResponseMap
 * stores totalCount plus each recent's objectType, objectId and lastAccessedTime under
 * index-prefixed keys. Both verification methods read totalCount back from m_response to rebuild
 * the same keys, so they depend on that map being filled first.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetDetailedRecentsMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() { 
        return "getDetailedRecents"; 
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> paramList = new ArrayList<>();

        paramList.add(new ParamProperties(StringConstants.filter, true, false));
        paramList.add(new ParamProperties(StringConstants.order, true, false));
        // objectTypes differs from filter and order only in the third constructor flag.
        paramList.add(new ParamProperties(StringConstants.objectTypes, true, true));

        return paramList;
    }

    @Override
    protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
        String json = tabHttpResponse.getContent();
        String totalCount;

        // extract the total count and the fields of each recent for later verification
        try {
            // totalCount is stored as a String, which is why the verifications cast it to String
            // and parse it back. If this path is absent, the exception skips every per-recent key
            // and is only logged.
            totalCount = JsonPath.read(json, "$.result.totalCount").toString();
            responseMap.put(StringConstants.totalCount, totalCount);
            
            // The loop is bounded by totalCount, not by the array length. If the recents array
            // holds fewer entries, the first missing index throws, and the entries already read
            // stay in the map.
            for (int i = 0; i < Integer.parseInt(totalCount); i++) {
                String jsonPathPrefix = "$.result.recents[" + Integer.toString(i) + "].";
                // For example, i = 2 yields keys "2" + globalCalledAsChar + objectType, and so on
                // for the other two fields.
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

                responseMap.put(keyNamePrefix + StringConstants.objectType, JsonPath.read(json, jsonPathPrefix + "objectType"));
                responseMap.put(keyNamePrefix + StringConstants.objectId, JsonPath.read(json, jsonPathPrefix + "objectId"));
                responseMap.put(keyNamePrefix + StringConstants.lastAccessedTime, JsonPath.read(json, jsonPathPrefix + "lastAccessedTime"));
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
    }

    @Override
    protected void defaultVerification() {
        super.defaultVerification();

        // default verifications:
        // total count must be an int
        verifyValueIsInt(StringConstants.totalCount);

        int countRecentInt = Integer.parseInt((String) m_response.get(StringConstants.totalCount));

        // all recents must exist
        for (int i = 0; i < countRecentInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.objectType);
            verifyValueExists(keyNamePrefix + StringConstants.objectId);
            verifyValueExists(keyNamePrefix + StringConstants.lastAccessedTime);
        }
    }

    @Override
    protected void customVerification() {
        super.customVerification();

        // if user provided verification values
        verifyValueIfNeeded(StringConstants.totalCount);

        int countInt;

        // if user provided count, verify objectIds for all recents
        if (m_verifyParams.containsKey(StringConstants.totalCount)) {
           countInt = Integer.parseInt((String) m_response.get(StringConstants.totalCount));

           for (int i = 0; i < countInt; i++) {
               String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
               verifyValueIfNeeded(keyNamePrefix + StringConstants.objectId);
           }
        }
    }
}

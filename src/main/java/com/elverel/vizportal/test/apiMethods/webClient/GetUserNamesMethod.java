/*
 * Calls getUserNames with optional filter, page and order JSON and flattens result.users into
 * indexed map keys. runit stores the status, the raw JSON, errors, totalCount and a userCount
 * string. For each user it also stores username, displayName and id under keys made from the
 * index, StringConstants.globalCalledAsChar and the field key. defaultVerification uses userCount
 * to know how many indexed keys to demand, and customVerification walks the same indexes. A 401
 * stops after the status code.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

/**
 * JUnit wrapper for the getUserNames method
 */
public class GetUserNamesMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "getUserNames";
    }

    @Override
    protected void addRequiredCallParameters() {
        // no parameters
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        // userCount is checked before the loop below parses it with Integer.parseInt and a String
        // cast.
        verifyValueIsInt(StringConstants.totalCount);
        verifyValueIsInt(StringConstants.userCount);

        int countTGInt = Integer.parseInt((String) m_response.get(StringConstants.userCount));
        for (int i = 0; i < countTGInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.userName);
            verifyValueExists(keyNamePrefix + StringConstants.displayName);
            verifyValueExists(keyNamePrefix + StringConstants.userId);
        }
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.totalCount);
        verifyValueIfNeeded(StringConstants.userCount);

        // Use IF statement so test case controls all iterations in FOR loop
        if (m_response.containsKey(StringConstants.userCount)) {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.userCount));
            for (int i = 0; i < countInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.userName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.displayName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.userId);
            }
        }
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        addJsonToParamsListWithKey(StringConstants.filter);
        addJsonToParamsListWithKey(StringConstants.page);
        addJsonToParamsListWithKey(StringConstants.order);

        waitForSolrDeprecated(m_inputParams);
        TabHttpResponse tabHttpResponse = getResponse();
        int responseCode;
        try {
            // Get response code
            responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // Exit if return is 401 unauthorized
            // Return will be an error message and not JSON
            if (responseCode == 401) {
                return responseMap;
            }

            String json = tabHttpResponse.getContent();
            responseMap.put(StringConstants.json, json);
            readErrors(responseMap, json);

            // totalCount is stored as the string form of the JSON value, so 12 becomes "12".
            String totalCount = JsonPath.read(json, "$.result.totalCount").toString();
            responseMap.put(StringConstants.totalCount, totalCount);

            // There is no inner catch here: a missing users array throws to the outer catch and
            // leaves userCount unset.
            List<String> userNames = JsonPath.read(json, "$.result.users[*].username");
            // The count comes from the username list, so with two users the loop below reads
            // users[0] and users[1].
            responseMap.put(StringConstants.userCount, Integer.toString(userNames.size()));

            // FOR loop to load all users
            int countURInt = userNames.size();
            for (int i = 0; i < countURInt; i++) {
                String jsonPathPrefix = "$.result.users["+Integer.toString(i)+"].";
                String keyNamePrefix = Integer.toString(i)+StringConstants.globalCalledAsChar;

                // Keys look like "0" followed by globalCalledAsChar and the field key, and the
                // values are stored as JsonPath returns them.
                responseMap.put(keyNamePrefix+StringConstants.userName, JsonPath.read(json,jsonPathPrefix+"username"));
                responseMap.put(keyNamePrefix+StringConstants.displayName, JsonPath.read(json,jsonPathPrefix+"displayName"));
                responseMap.put(keyNamePrefix+StringConstants.userId, JsonPath.read(json,jsonPathPrefix+"id"));
            }

        } catch (Exception e) {
            // Failed to read json body. This might be intended.
            s_logger.info("Failed to extract all expected values from response. " +
                    "This might be expected based on test case");
        }

        return responseMap;
    }

}

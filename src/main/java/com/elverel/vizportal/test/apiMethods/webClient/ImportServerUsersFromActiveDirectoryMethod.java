/*
 * Imports server users from Active Directory by a list of usernames, and flattens the returned
 * users into indexed keys. For n users, the map gets userCount as the string form of n. For each
 * index i it also gets the keys i plus globalCalledAsChar plus id, username and displayName.
 * Custom verification reads userCount back and walks the same keys, so both sides must agree on
 * this layout. Errors and users are read only from a 200.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public class ImportServerUsersFromActiveDirectoryMethod extends WebClientAPIMethodBase {
    @Override
    public String getMethodName() {
        return "importServerUsersFromActiveDirectory";
    }

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.usernames, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));

        verifyValueExists(StringConstants.userCount);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();

        verifyValueIfNeeded(StringConstants.userCount);
        if (m_response.containsKey(StringConstants.userCount)) {
            // runit stores userCount as a String, hence the cast before parsing.
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.userCount));
            for (int i = 0; i < countInt; i++) {
                // Example: with userCount "2", this checks the keys for indices 0 and 1.
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.id);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.displayName);
            }
        }
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();

        // The second argument is a one-element JSON array holding StringConstants.globalKey of
        // username.
        addJsonToParamsListWithKey(StringConstants.usernames, "[\"" + StringConstants.globalKey(StringConstants.username) + "\"]");
        // siteRole is sent even though addRequiredCallParameters does not require it.
        addStringToParamsListWithKey(StringConstants.siteRole);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();

            responseMap.put(StringConstants.responseCode, responseCode);

            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                // Unlike the other calls, errors are read only on a 200; other non-401 codes keep
                // just the code and the raw JSON.
                if (responseCode == 200) {
                    readErrors(responseMap, json);

                    // An empty users array gives userCount "0" and no indexed keys.
                    List<Map<String, String>> users = JsonPath.read(json, "$.result.users[*]");
                    responseMap.put(StringConstants.userCount, Integer.toString(users.size()));
                    for (int i = 0; i < users.size(); i++) {
                        Map<String, String> user = users.get(i);
                        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                        responseMap.put(keyNamePrefix + StringConstants.id, user.get(StringConstants.id));
                        responseMap.put(keyNamePrefix + StringConstants.username, user.get(StringConstants.username));
                        responseMap.put(keyNamePrefix + StringConstants.displayName, user.get(StringConstants.displayName));
                    }
                }
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }
}

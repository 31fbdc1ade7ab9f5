/*
 * Adds users to a site through the addUsersToSite call and flattens the returned user list into
 * indexed keys. runit sends usernames as JSON and siteRole as a string. For a 200 reply it stores
 * userCount and, for each user i, the keys i + globalCalledAsChar + id, username and displayName.
 * customVerification walks the same indexed keys using the stored count, so its key format must
 * match runit's.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public class AddUsersToSiteMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "addUsersToSite";
    }

    @Override
    protected void addRequiredCallParameters() {
        // Both keys get the "DEFAULT_VALUE" placeholder when the test case omits them.
        m_inputParams.putIfAbsent(StringConstants.usernames, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.siteRole, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        // Besides the 200 status, a default run requires userCount, which runit sets only when it
        // parses a 200 body.
        verifyValueExists(StringConstants.userCount);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();

        verifyValueIfNeeded(StringConstants.userCount);
        if (m_response.containsKey(StringConstants.userCount)) {
            // userCount was stored as text, so it is cast and parsed back. For example, "2" checks
            // the keys for indices 0 and 1.
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.userCount));
            for (int i = 0; i < countInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.id);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.displayName);
            }
        }
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        // The second argument is a one-element JSON array string wrapping globalKey(username).
        addJsonToParamsListWithKey(StringConstants.usernames, "[\"" + StringConstants.globalKey(StringConstants.username) + "\"]");
        addStringToParamsListWithKey(StringConstants.siteRole);

        TabHttpResponse tabHttpResponse = getResponse();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();

                responseMap.put(StringConstants.json, json);

                // Only a 200 reply is parsed for users. Any other non-401 code keeps just the code
                // and the raw body, and errors are not read for it.
                if (responseCode == 200) {
                    readErrors(responseMap, json);
                    List<Map<String, String>> users = JsonPath.read(json, "$.result.users[*]");
                    // The count is stored as a String, and customVerification relies on that when
                    // it casts the value back.
                    responseMap.put(StringConstants.userCount, Integer.toString(users.size()));

                    for (int i = 0; i < users.size(); i++) {
                        Map<String, String> user = users.get(i);
                        // The prefix matches the one customVerification builds, so index 0's keys
                        // start with "0" followed by globalCalledAsChar.
                        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                        responseMap.put(keyNamePrefix + StringConstants.id, user.get(StringConstants.id));
                        responseMap.put(keyNamePrefix + StringConstants.username, user.get(StringConstants.username));
                        responseMap.put(keyNamePrefix + StringConstants.displayName, user.get(StringConstants.displayName));
                    }

                }

            }

        } catch (Exception e) {
            // If $.result.users is missing, the read throws after responseCode and json are
            // stored. userCount stays unset, so customVerification skips the per-user checks.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");

        }
        return responseMap;
    }
}

/*
 * Fetches site users through the inherited users request, then copies three more fields for each
 * user out of the JSON body into the same response map, under keys prefixed by the user's index.
 * defaultVerification requires those keys for every counted user. customVerification compares them
 * only when the verify parameters name userCount. Both call the parent version first, so the
 * inherited checks run before the per-user ones.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public class GetSiteUsersMethod extends GetUsersMethod {

    @Override
    public String getMethodName() {
        return "getSiteUsers";
    }

    @Override
    protected Map<String, Object> runit() {
        // The response code, raw JSON and user count string are read back from the map the parent
        // returns, and the new keys are added to that same map.
        Map<String, Object> responseMap = super.runit();

        try {
            int responseCode = (Integer) responseMap.get(StringConstants.responseCode);
            // On a 401 the body is not parsed, and the map comes back holding only what the parent
            // put in it.
            if (responseCode != 401) {
                String json = (String) responseMap.get(StringConstants.json);
                int countInt = Integer.parseInt((String) responseMap.get(StringConstants.userCount));
                for (int i = 0; i < countInt; i++) {
                    String jsonPathPrefix = "$.result.users["
                            + Integer.toString(i) + "].";

                    // For user 2 the path prefix is $.result.users[2]. and its keys start with "2"
                    // followed by globalCalledAsChar, with StringConstants.groupCount and the
                    // other names appended.
                    String keyNamePrefix = Integer.toString(i)
                            + StringConstants.globalCalledAsChar;
                    responseMap.put(
                            keyNamePrefix + StringConstants.groupCount,
                            JsonPath.read(json, jsonPathPrefix
                                    + "groupCount"));
                    responseMap.put(
                            keyNamePrefix + StringConstants.lastSignIn,
                            JsonPath.read(json, jsonPathPrefix
                                    + "lastSignIn"));
                    responseMap.put(keyNamePrefix + StringConstants.siteRole,
                            JsonPath.read(json, jsonPathPrefix
                                    + "siteRole"));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing response code, a non-numeric count or an absent
            // field, is logged and not rethrown; keys stored before the failure stay in the
            // returned map.
            s_logger.info("Failed to extract all expected values from response. "
                            + "This might be expected based on test case");
            s_logger.info(e.toString());
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        super.defaultVerification();

        // The loop bound is the stored count, so each index below it must hold all three keys.
        int countPJInt = Integer
                .parseInt((String) m_response.get(StringConstants.userCount));
        for (int i = 0; i < countPJInt; i++) {
            String keyNamePrefix = Integer.toString(i)
                    + StringConstants.globalCalledAsChar;

            verifyValueExists(keyNamePrefix + StringConstants.groupCount);
            verifyValueExists(keyNamePrefix + StringConstants.lastSignIn);
            verifyValueExists(keyNamePrefix + StringConstants.siteRole);
        }
    }

    @Override
    protected void customVerification() {
        super.customVerification();

        // Without userCount in the verify parameters, only the parent's custom checks apply.
        if (m_verifyParams.containsKey("userCount")) {
            int countInt = Integer.parseInt((String) m_response
                    .get(StringConstants.userCount));
            for (int i = 0; i < countInt; i++) {
                String keyNamePrefix = Integer.toString(i)
                        + StringConstants.globalCalledAsChar;

                verifyValueIfNeeded(keyNamePrefix + StringConstants.groupCount);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.lastSignIn);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.siteRole);
            }
        }
    }

    @Override
    public PollInfo getPollInfo() {
        // Polling gets a new instance of this class along with this call's response, input
        // parameters and verify parameters.
        return PollInfo.forSelfPollingMethod(new GetSiteUsersMethod(),
                m_response, m_inputParams, m_verifyParams);
    }
}

/*
 * Imports external users by email address with a site role, and reads the created user's id,
 * username and display name from a 200 response. Other codes keep the HTTP code, the JSON and the
 * errors, and a 401 keeps only the code. As an IPollable, it hands the username from the last
 * runit to PollInfo.forUserCreation, so a caller can poll for the new user.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.IPollable;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class ImportExternalUsersMethod extends WebClientAPIMethodBase implements IPollable {
    /**
     * Username from the last call. It stays null until a call returns a 200 with a username, and
     * goes back to null at the start of each run.
     */
    private String m_username = null;

    @Override
    public String getMethodName() {
        return "importExternalUsers";
    }

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.emailAddresses, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.siteRole, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        verifyValueExists(StringConstants.id);
        verifyValueExists(StringConstants.username);
        verifyValueExists(StringConstants.displayName);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.id);
        verifyValueIfNeeded(StringConstants.username);
        verifyValueIfNeeded(StringConstants.displayName);
    }

    @Override
    protected Map<String, Object> runit() {
        // Reset first, so a failed or non-200 call can't leave the previous call's username for
        // getPollInfo.
        m_username = null;
        HashMap<String, Object> responseMap = new HashMap<>();

        // emailAddresses is sent through the JSON helper, siteRole as a plain string.
        addJsonToParamsListWithKey(StringConstants.emailAddresses);
        addStringToParamsListWithKey(StringConstants.siteRole);

        TabHttpResponse tabHttpResponse = getResponse();

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();

            responseMap.put(StringConstants.responseCode, responseCode);

            if (responseCode != 401) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                readErrors(responseMap, json);
                // Result fields are read only on 200; other non-401 codes keep the code, the raw
                // JSON and the errors.
                if (responseCode == 200) {
                    responseMap.put(StringConstants.id, JsonPath.read(json, "$.result.id"));
                    // Kept in the field as well as the map, so getPollInfo can use it after runit
                    // returns.
                    m_username = JsonPath.read(json, "$.result.username");
                    responseMap.put(StringConstants.username, m_username);
                    responseMap.put(StringConstants.displayName, JsonPath.read(json, "$.result.displayName"));
                }
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    public PollInfo getPollInfo() {
        // A null here means the last call produced no username.
        return PollInfo.forUserCreation(m_username);
    }
}

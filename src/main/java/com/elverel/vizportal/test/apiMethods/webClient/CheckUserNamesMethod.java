/*
 * Calls checkUserNames with a one-element JSON array built from the global username key, then
 * flattens result.users into indexed entries plus a userCount. Each user's fields go under keys of
 * the form index, then StringConstants.globalCalledAsChar, then field name. customVerification
 * rebuilds those same keys from userCount, so the prefix format in runit and in verification must
 * stay identical.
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
 * API Method class for the Check User Names Call
 */
public class CheckUserNamesMethod extends WebClientAPIMethodBase
{
    @Override
    public String getMethodName()
    {
        return "checkUserNames";
    }

    @Override
    protected void addRequiredCallParameters()
    {
        m_inputParams.putIfAbsent(StringConstants.usernames, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        // The default check requires userCount, which runit stores only when the status is 200 and
        // the body parses.
        verifyValueExists(StringConstants.userCount);
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.userCount);
        if (m_response.containsKey(StringConstants.userCount))
        {
            // runit stores userCount as a String, hence the cast and parse. For example, "2"
            // verifies the four fields under prefixes 0 and 1.
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.userCount));
            for (int i = 0; i < countInt; i++)
            {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.displayName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.existsOnServer);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.existsOnSite);
            }
        }
    }

    @Override
    protected Map<String, Object> runit()
    {
        // Construct the default response map for the checkUserNames call
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        // The value is a JSON array literal with one quoted element, the global key for username,
        // so it is added as JSON and not as a plain string.
        addJsonToParamsListWithKey(StringConstants.usernames, "[\"" + StringConstants.globalKey(StringConstants.username) + "\"]");
        TabHttpResponse tabHttpResponse = getResponse();
        try
        {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // Don't parse errors on 401s
            if (responseCode != 401)
            {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                if (responseCode == 200)
                {
                    readErrors(responseMap, json);
                    // Reading the users array with the [*] path gives one map per user in response
                    // order, and that order sets the index in each key.
                    @SuppressWarnings("unchecked") List<Map<String, String>> users = JsonPath.read(json, "$.result.users[*]");
                    // The count is stored as a string to match the parse in customVerification. An
                    // empty users array gives "0" and no per-user keys.
                    responseMap.put(StringConstants.userCount, Integer.toString(users.size()));
                    // Fills in the list of users
                    for (int i = 0; i < users.size(); i++)
                    {
                        Map<String, String> user = users.get(i);
                        String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                        responseMap.put(keyNamePrefix + StringConstants.username, user.get(StringConstants.username));
                        responseMap.put(keyNamePrefix + StringConstants.displayName, user.get(StringConstants.displayName));
                        responseMap.put(keyNamePrefix + StringConstants.existsOnServer, user.get(StringConstants.existsOnServer));
                        responseMap.put(keyNamePrefix + StringConstants.existsOnSite, user.get(StringConstants.existsOnSite));
                    }
                }
            }
        }
        catch (Exception e)
        {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

}

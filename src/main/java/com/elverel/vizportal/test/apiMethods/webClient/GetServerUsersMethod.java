package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.vizportal.test.apiMethods.common.PollInfo;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

/**
 * This class is responsible for getting Server user information.
 */
public class GetServerUsersMethod extends GetUsersMethod
{
    /**
     * Returns the API method name.
     * @return The API method name.
     */
    @Override
    public String getMethodName()
    {
        return "getServerUsers";
    }

    /**
     * Method to run the API and store basic information from its response.
     * @return Map with API response information
     */
    @Override
    protected Map<String, Object> runit()
    {
        // super.runit() fills the map with responseCode, json and userCount. This method only adds
        // per-user keys to that same map.
        Map<String, Object> responseMap = super.runit();

        try
        {
            // The cast unboxes an Integer. If responseCode is missing, this throws and the catch
            // below returns the map with only what super.runit() stored.
            int responseCode = (Integer) responseMap.get(StringConstants.responseCode);

            if(responseCode == 200)
            {
                String json = (String) responseMap.get(StringConstants.json);
                // userCount is stored as a String, so it has to be parsed. If the value is missing
                // or not a number, no per-user keys are added.
                int countInt = Integer.parseInt((String) responseMap.get(StringConstants.userCount));

                for (int i = 0; i < countInt; ++i)
                {
                    String jsonPathPrefix = "$.result.users[" + Integer.toString(i) + "].";
                    // Keys are the zero-based index followed by globalCalledAsChar, so user 2's id
                    // is stored under "2", then the separator, then the id constant.
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

                    // JsonPath.read throws when a field is absent. Keys already stored for earlier
                    // users stay in the map.
                    responseMap.put(keyNamePrefix + StringConstants.id, JsonPath.read(json, jsonPathPrefix + "id"));
                    responseMap.put(keyNamePrefix + StringConstants.siteCount, JsonPath.read(json, jsonPathPrefix + "siteCount"));
                    responseMap.put(keyNamePrefix + StringConstants.lastSignIn, JsonPath.read(json, jsonPathPrefix + "lastSignIn"));
                    responseMap.put(keyNamePrefix + StringConstants.maxSiteRole, JsonPath.read(json, jsonPathPrefix + "maxSiteRole"));
                }
            }
        }
        catch(Exception e)
        {
            // The failure is logged and not rethrown, because some test cases expect an incomplete
            // response.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
            s_logger.info(e.toString());
        }

        return responseMap;
    }

    /**
     * Verify that expected values exist in response.
     */
    @Override
    protected void defaultVerification()
    {
        super.defaultVerification();

        // This relies on userCount being stored as a parsable String. Otherwise the parse throws
        // and verification fails.
        int countPJInt = Integer.parseInt((String) m_response.get(StringConstants.userCount));
        for (int i = 0; i < countPJInt; ++i)
        {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

            verifyValueExists(keyNamePrefix + StringConstants.siteCount);
            verifyValueExists(keyNamePrefix + StringConstants.lastSignIn);
            verifyValueExists(keyNamePrefix + StringConstants.maxSiteRole);
        }
    }

    /**
     * Verify just the values that are expected based on the test case.
     */
    @Override
    protected void customVerification()
    {
        super.customVerification();

        // Per-user values are compared only when the test case expects a userCount.
        if(m_verifyParams.containsKey("userCount"))
        {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.userCount));

            for (int i = 0; i < countInt; ++i)
            {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

                verifyValueIfNeeded(keyNamePrefix + StringConstants.siteCount);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.lastSignIn);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.maxSiteRole);
            }
        }
    }

    /**
     * Create and return the PollInfo object based on current member variable values for m_response, m_inputParams and m_verifyParams
     * @return The PollInfo object based on current member variable values for m_response, m_inputParams and m_verifyParams
     */
    @Override
    public PollInfo getPollInfo()
    {
        // A new instance is passed so that each poll repeats the call using the current params.
        return PollInfo.forSelfPollingMethod(new GetServerUsersMethod(), m_response, m_inputParams, m_verifyParams);
    }
}

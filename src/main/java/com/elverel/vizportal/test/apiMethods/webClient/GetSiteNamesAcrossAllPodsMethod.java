package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for getting all site names that are accessible to user across all pods.
 */
public class GetSiteNamesAcrossAllPodsMethod extends AutoWebClientAPIMethod
{
    /**
     * Returns the API method name.
     * @return The API method name.
     */
    @Override
    public String getMethodName()
    {
        return "getSiteNamesAcrossAllPods";
    }

    /**
     * Create the list of ParamProperties objects describing the valid parameters for the method calls to this API.
     * @return the list of ParamProperties objects describing the valid parameters for the method calls to this API.
     */
    @Override
    protected List<ParamProperties> constructParamProperties()
    {
        List<ParamProperties> returnList = new ArrayList<>();

        returnList.add(new ParamProperties(StringConstants.filter, true, false));
        returnList.add(new ParamProperties(StringConstants.page, true, false));

        return returnList;
    }

    /**
     * Customizes the response map for this API by reading more values from the API call's JSON response.
     * @param tabHttpResponse The server response received.
     * @param responseMap The map to customize.
     */
    @Override
    protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap)
    {
        String json = tabHttpResponse.getContent();

        String totalCount = JsonPath.read(json, "$.result.totalCount").toString(); // store totalCount as a string whatever its JSON type
        responseMap.put(StringConstants.totalCount, totalCount);

        // siteCount is counted from the returned siteNames array, not taken from totalCount. It is
        // stored as a String so verifyValueIsInt and parseInt can read it.
        List<String> siteNames = JsonPath.read(json, "$.result.siteNames[*].name");
        responseMap.put(StringConstants.siteCount, Integer.toString(siteNames.size()));

        // An empty array gives a count of 0, so no indexed keys are added.
        int countSTInt = siteNames.size();

        for (int i = 0; i < countSTInt; ++i)
        {
            String jsonPathPrefix = "$.result.siteNames[" + Integer.toString(i) + "].";
            // Keys are the index followed by globalCalledAsChar, so the first site's name is "0",
            // then the separator, then siteName.
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

            responseMap.put(keyNamePrefix + StringConstants.siteUrlName, JsonPath.read(json, jsonPathPrefix + "urlName"));
            responseMap.put(keyNamePrefix + StringConstants.siteName, JsonPath.read(json, jsonPathPrefix + "name"));
        }
    }

    /**
     * Verify that expected values exist in response.
     */
    @Override
    protected void defaultVerification()
    {
        super.defaultVerification();

        // Both counts are checked to be integers before the loop below parses siteCount.
        verifyValueIsInt(StringConstants.totalCount);

        verifyValueIsInt(StringConstants.siteCount);

        // If siteCount is missing, the cast yields null and parseInt throws.
        int countSTInt = Integer.parseInt((String) m_response.get(StringConstants.siteCount));
        for (int i = 0; i < countSTInt; ++i)
        {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

            verifyValueExists(keyNamePrefix + StringConstants.siteUrlName);

            verifyValueExists(keyNamePrefix + StringConstants.siteName);
        }
    }

    /**
     * Verify just the values that are expected based on the test case.
     */
    @Override
    protected void customVerification()
    {
        super.customVerification();

        verifyValueIfNeeded(StringConstants.totalCount);

        verifyValueIfNeeded(StringConstants.siteCount);

        // Per-site values are compared only when the test case expects a siteCount.
        if(m_verifyParams.containsKey("siteCount"))
        {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.siteCount));

            for (int i = 0; i < countInt; ++i)
            {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

                verifyValueIfNeeded(keyNamePrefix + StringConstants.siteUrlName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.siteName);
            }
        }
    }
}

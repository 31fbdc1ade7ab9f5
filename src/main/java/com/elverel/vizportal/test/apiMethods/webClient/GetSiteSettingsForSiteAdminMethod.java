package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * This class is responsible for getting settings of a specific site as a site admin.
 */
public class GetSiteSettingsForSiteAdminMethod extends WebClientAPIMethodBase
{
    /**
     * Returns the API method name.
     * @return The API method name.
     */
    @Override
    public String getMethodName() {
        return "getSiteSettingsForSiteAdmin";
    }

    /**
     * Function that runs verifications for a API call if the verification type is defaultVerification or all.
     * Custom verifications specific to an API call should override and implement this function to add those verifications.
     * This method forms the default verification set to be run for every test run that does not specify a different set of verifications
     */
    @Override
    protected void defaultVerification()
    {
        // Only the status code is asserted, so any 200 response passes. The expected value is
        // boxed because the map stores the code as an Integer.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    /**
     * Function that runs verifications for a API call if the verification type is all or not specified.
     * Custom verifications specific to an API call should override and implement this function to add those verifications.
     */
    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);

        verifyErrors();
    }

    /**
     * Method to run the API and store basic information from its response.
     * @return Map with API response information
     */
    @Override
    protected Map<String, Object> runit()
    {
        Map<String, Object> responseMap = new HashMap<>();

        addStringToParamsListWithKey(StringConstants.id);
        // includeRemoteAgent is added with "false". Both parameters must be added before
        // getResponse() builds the request.
        addStringToParamsListWithKey(StringConstants.includeRemoteAgent, "false");

        TabHttpResponse tabHttpResponse = getResponse();

        try
        {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();

            responseMap.put(StringConstants.responseCode, responseCode);

            // On a 401 response only responseCode is stored, and the json key stays absent.
            if(responseCode != 401) // return if we don't get a valid session
            {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                if(responseCode == 200)
                {
                    // Errors are read only from a 200 body. Other non-401 codes store the json
                    // without parsing it.
                    readErrors(responseMap, json);
                }
            }
        }
        catch(Exception e)
        {
            // The exception is swallowed. The map may then hold only responseCode, or nothing at
            // all.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }
}

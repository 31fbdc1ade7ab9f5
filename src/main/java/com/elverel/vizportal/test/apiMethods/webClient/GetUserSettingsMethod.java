/*
 * Calls getUserSettings with optional username and domainName strings and stores the status and
 * raw body; for a 200 it also stores errors plus language, locale, email and startPage from
 * result. defaultVerification requires all four fields. customVerification checks each field only
 * when runit stored it, and fails when the test case names noLanguage, noLocale or noStartPage
 * while that field has a non-null value.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class GetUserSettingsMethod extends WebClientAPIMethodBase
{
    @Override
    public String getMethodName()
    {
        return "getUserSettings";
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        verifyValueExists(StringConstants.language);
        verifyValueExists(StringConstants.locale);
        verifyValueExists(StringConstants.email);
        verifyValueExists(StringConstants.startPage);
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        // These guards keep verifyValueIfNeeded away from fields runit did not store, for example
        // after a non-200 reply or a partial parse.
        if (m_response.containsKey("language")) {
            verifyValueIfNeeded(StringConstants.language);
        }
        if (m_response.containsKey("locale")) {
            verifyValueIfNeeded(StringConstants.locale);
        }
        if (m_response.containsKey("email")) {
            verifyValueIfNeeded(StringConstants.email);
        }
        if (m_response.containsKey("startPage")) {
            verifyValueIfNeeded(StringConstants.startPage);
        }

        // Fail if a value is present that the test case expects to be absent (e.g. "noLanguage")
        if (m_verifyParams.containsKey("noLanguage") && m_response.get("language") != null) {
            Assert.fail("'language' key present when not expected.");
        }
        if (m_verifyParams.containsKey("noLocale") && m_response.get("locale") != null) {
            Assert.fail("'locale' key present when not expected.");
        }
        // This check tests the test-case entry for non-null rather than using containsKey, so a
        // noStartPage entry mapped to null does not trigger it.
        if (m_verifyParams.get("noStartPage")!=null && m_response.get("startPage")!=null) {
            Assert.fail("'startPage' key present when not expected.");
        }
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        addStringToParamsListWithKey(StringConstants.username);
        addStringToParamsListWithKey(StringConstants.domainName);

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

            // Only a 200 body is parsed; other codes keep just the status and the raw JSON.
            if (responseCode == 200) {
                readErrors(responseMap, json);

                String jsonPathPrefix = "$.result.";
                // Fields are read in order and a missing one throws to the catch, so if locale is
                // absent, language is kept but email and startPage are never stored.
                responseMap.put(StringConstants.language, JsonPath.read(json, jsonPathPrefix + "language"));
                responseMap.put(StringConstants.locale, JsonPath.read(json, jsonPathPrefix + "locale"));
                responseMap.put(StringConstants.email, JsonPath.read(json, jsonPathPrefix + "email"));
                responseMap.put(StringConstants.startPage, JsonPath.read(json, jsonPathPrefix + "startPage"));
            }

        } catch (Exception e) {
            // Failed to read json body. This might be intended.
            s_logger.info("Failed to extract all expected values from response. " +
                    "This might be expected based on test case");
        }

        return responseMap;
    }

}

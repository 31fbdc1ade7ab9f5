/*
 * Calls getServerSettings through the inherited request flow and copies ten settings from
 * $.result.serverSettings into the response map under matching constant keys. defaultVerification
 * runs the inherited error checks and then requires each setting to be present. customVerification
 * runs the inherited checks and then passes each setting to verifyValueIfNeeded. All three methods
 * use the same ten constant keys, so a new setting has to be added to each of them.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetServerSettingsMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "getServerSettings";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        returnList.add(new ParamProperties(StringConstants.authenticity_token, false, true));
        return returnList;
    }

    @Override
    protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
        // No try surrounds these reads, so if any of the ten paths is absent, JsonPath throws
        // PathNotFoundException and the keys after it are not stored.
        String json = tabHttpResponse.getContent();
        // result.serverSettings.*
        responseMap.put(StringConstants.guestEnabled, JsonPath.read(json, "$.result.serverSettings.guestEnabled"));
        // Values are stored in the type JsonPath returns and are not converted to strings.
        responseMap.put(StringConstants.refreshTokenEnabled, JsonPath.read(json, "$.result.serverSettings.refreshTokenEnabled"));
        responseMap.put(StringConstants.embeddedCredentialsEnabled, JsonPath.read(json, "$.result.serverSettings.embeddedCredentialsEnabled"));
        responseMap.put(StringConstants.schedulingEnabled, JsonPath.read(json, "$.result.serverSettings.schedulingEnabled"));
        responseMap.put(StringConstants.savedPasswordsEnabled, JsonPath.read(json, "$.result.serverSettings.savedPasswordsEnabled"));
        responseMap.put(StringConstants.savedAccessTokensEnabled, JsonPath.read(json, "$.result.serverSettings.savedAccessTokensEnabled"));
        responseMap.put(StringConstants.scheduledActiveDirectorySyncEnabled, JsonPath.read(json, "$.result.serverSettings.scheduledActiveDirectorySyncEnabled"));
        responseMap.put(StringConstants.defaultStartPage, JsonPath.read(json, "$.result.serverSettings.defaultStartPage"));
        responseMap.put(StringConstants.defaultLanguage, JsonPath.read(json, "$.result.serverSettings.defaultLanguage"));
        responseMap.put(StringConstants.defaultLocale, JsonPath.read(json, "$.result.serverSettings.defaultLocale"));
    }

    @Override
    protected void defaultVerification() {
        super.defaultVerification(); // verify the error array
        // Each of the ten keys written by customizeResponseMap must exist; the values themselves
        // are not compared here.
        verifyValueExists(StringConstants.guestEnabled);
        verifyValueExists(StringConstants.refreshTokenEnabled);
        verifyValueExists(StringConstants.embeddedCredentialsEnabled);
        verifyValueExists(StringConstants.schedulingEnabled);
        verifyValueExists(StringConstants.savedPasswordsEnabled);
        verifyValueExists(StringConstants.savedAccessTokensEnabled);
        verifyValueExists(StringConstants.scheduledActiveDirectorySyncEnabled);
        verifyValueExists(StringConstants.defaultStartPage);
        verifyValueExists(StringConstants.defaultLanguage);
        verifyValueExists(StringConstants.defaultLocale);
    }

    @Override
    protected void customVerification() {
        super.customVerification(); // verify the error array
        // Uses the same keys in the same order as customizeResponseMap and defaultVerification,
        // each given as the only argument.
        verifyValueIfNeeded(StringConstants.guestEnabled);
        verifyValueIfNeeded(StringConstants.refreshTokenEnabled);
        verifyValueIfNeeded(StringConstants.embeddedCredentialsEnabled);
        verifyValueIfNeeded(StringConstants.schedulingEnabled);
        verifyValueIfNeeded(StringConstants.savedPasswordsEnabled);
        verifyValueIfNeeded(StringConstants.savedAccessTokensEnabled);
        verifyValueIfNeeded(StringConstants.scheduledActiveDirectorySyncEnabled);
        verifyValueIfNeeded(StringConstants.defaultStartPage);
        verifyValueIfNeeded(StringConstants.defaultLanguage);
        verifyValueIfNeeded(StringConstants.defaultLocale);
    }
}

package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/**
 * Calls getServerSettingsUnauthenticated, which needs no login. It also caches a few of its values
 * in static fields for use by other tests.
 */
public class GetServerSettingsUnauthenticatedMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "getServerSettingsUnauthenticated";
    }

    @Override
    protected void addRequiredCallParameters() {
        // parameters are optional, nothing to add here.
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        TabHttpResponse tabHttpResponse = getResponse();
        // Declared before the try so the catch can log them. A code of -1 means the status line
        // was never read.
        String json = "";
        int responseCode = -1;
        try {
            responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // A 500 is thrown on purpose so the catch below logs the code and body, while a 401 or
            // 403 is only logged. In both cases the map holds just the response code.
            json = tabHttpResponse.getContent();
            // this api does not need authorization
            if (responseCode == 500) {
                // server had error -
                throw new Exception("Server returned a 500 error: " + json);
            } else if (responseCode == 401 || responseCode == 403) {
                String errorText = "received a http " + responseCode + " response from " + getMethodName() + ": " + json;
                s_logger.error(errorText);
                // server said something different than 500. it could be an auth error or something else.
            } else {
                // check for good response!
                responseMap.put(StringConstants.json, json);
                // Any other status, not only 200, is parsed as a settings body.
                readErrors(responseMap, json);
                responseMap.put(StringConstants.defaultLanguage, JsonPath.read(json, "$.result.defaultLanguage"));
                responseMap.put(StringConstants.defaultLocale, JsonPath.read(json, "$.result.defaultLocale"));
                responseMap.put(StringConstants.guestEnabled, JsonPath.read(json, "$.result.guestEnabled"));
                responseMap.put(StringConstants.product, JsonPath.read(json, "$.result.product"));
                // result.authenticationType.type
                responseMap.put(StringConstants.type, JsonPath.read(json, "$.result.authenticationType.type"));
                responseMap.put(StringConstants.authAPI, JsonPath.read(json, "$.result.authenticationType.authAPI"));
                responseMap.put(StringConstants.domainFamily, JsonPath.read(json, "$.result.domainFamily"));


                // The customization fields are read last, so if one is missing, the earlier
                // settings are still stored.
                responseMap.put(StringConstants.serverName, JsonPath.read(json, "$.result.customization.serverName"));
                responseMap.put(StringConstants.useCustomLogo, JsonPath.read(json, "$.result.customization.useCustomLogo"));
                responseMap.put(StringConstants.customLogoLink, JsonPath.read(json, "$.result.customization.customLogoLink"));


            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
            s_logger.info("Response: http " + responseCode + ", " + json);
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {

        // request was successful  (request was good, errors may exist and will be reported in the errors key)
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));

        verifyValueExists(StringConstants.defaultLanguage);
        verifyValueExists(StringConstants.defaultLocale);
        verifyValueExists(StringConstants.guestEnabled);
        verifyValueExists(StringConstants.product);
        verifyValueExists(StringConstants.type);
        verifyValueExists(StringConstants.authAPI);
        verifyValueExists(StringConstants.domainFamily);
        verifyValueExists(StringConstants.useCustomLogo);
        verifyValueExists(StringConstants.customLogoLink);
    }

    @Override
    protected void customVerification() {
        // proper error code
        verifyValueIfNeeded(StringConstants.responseCode);
        // errors
        verifyErrors();
        verifyValueIfNeeded(StringConstants.defaultLanguage);
        verifyValueIfNeeded(StringConstants.defaultLocale);
        verifyValueIfNeeded(StringConstants.guestEnabled);
        verifyValueIfNeeded(StringConstants.product);
        verifyValueIfNeeded(StringConstants.type);
        verifyValueIfNeeded(StringConstants.authAPI);
        verifyValueIfNeeded(StringConstants.domainFamily);
        verifyValueIfNeeded(StringConstants.useCustomLogo);
        verifyValueIfNeeded(StringConstants.customLogoLink);
    }

    // getServerAuthType

    private static String s_authType = null;

    /**
     * Each getter fetches only when its own field is still null, but one fetch fills all four
     * fields.
     */
    public static String getServerAuthType() {
        // static method - in order to call it it needs a static method to create the object to bootstrap into the rest of the class. This is extra ugly.
        if (s_authType == null) {
            initializeStaticFields();
        }
        return s_authType;
    }

    private static String s_domainFamily = null;

    public static String getDomainFamily() {
        // static method - in order to call it it needs a static method to create the object to bootstrap into the rest of the class. This is extra ugly.
        if (s_domainFamily == null) {
            initializeStaticFields();
        }
        return s_domainFamily;
    }

    private static String s_defaultLanguage = null;

    public static String getDefaultLanguage() {
        // static method - in order to call it it needs a static method to create the object to bootstrap into the rest of the class. This is extra ugly.
        if (s_defaultLanguage == null) {
            initializeStaticFields();
        }
        return s_defaultLanguage;
    }

    private static String s_defaultLocale = null;

    public static String getDefaultLocale() {
        // static method - in order to call it it needs a static method to create the object to bootstrap into the rest of the class. This is extra ugly.
        if (s_defaultLocale == null) {
            initializeStaticFields();
        }
        return s_defaultLocale;
    }

    /**
     * Lowercases the value, or returns "" for null, so no cached field is null after a fetch
     * completes. For example, "en_US" becomes "en_us".
     */
    private static String toString(Object value) {
        if (value != null && value.toString() != null) {
            return value.toString().toLowerCase();
        }
        return "";
    }

    private static void initializeStaticFields() {
        // A fresh instance runs the request directly. Because runit catches its own errors, a
        // failed call usually comes back as a map holding only the response code.
        Map<String, Object> response = (new GetServerSettingsUnauthenticatedMethod()).runit();
        try {
            // An empty map means not even a status code was read. Keys missing after a 401, 403 or
            // 500 are cached as "", and the getters do not fetch them again.
            if (response == null || response.isEmpty()) {
                throw new UnsupportedOperationException("Response was null");
            }
            s_defaultLanguage = toString(response.get(StringConstants.defaultLanguage)).toLowerCase();
            s_defaultLocale = toString(response.get(StringConstants.defaultLocale));
            s_authType = toString(response.get(StringConstants.type)).toLowerCase();
            s_domainFamily = toString(response.get(StringConstants.domainFamily)).toLowerCase();
        } catch (Exception ex) {
            s_logger.error("GetServerSettings response is not parsing. Are you sure the Server is running?");
            response.forEach((k, v) -> s_logger.info(k + ": " + v));
            // Rethrowing compiles without a throws clause because the try body raises only
            // unchecked exceptions. The failure reaches whoever called the getter or
            // verifyServerState.
            throw ex;

        }
    }

    /**
     * Unlike the getters, this always fetches again and overwrites all four cached values.
     */
    public static void verifyServerState() {
        // to be used with the before and beforeClass annotations.
        initializeStaticFields();
    }
}

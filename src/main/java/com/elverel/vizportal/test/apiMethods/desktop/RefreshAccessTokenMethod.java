/*
 * Trades a refresh token for a new access token by POSTing form-encoded fields to
 * /oauth2/v1/token. It reads access_token, token_type, expires_in and refresh_token out of the
 * JSON reply into keys of the same names. Besides the inherited flow, a four-argument run overload
 * fills the inputs and calls runit directly. Default verification requires status 200 and all four
 * values, and custom verification checks only what the test case lists.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class RefreshAccessTokenMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected void addRequiredCallParameters() {
        // Placeholders for the four form fields that the token request needs.
        m_inputParams.putIfAbsent(StringConstants.client_id, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.refresh_token, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.grant_type, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.site_namespace, "DEFAULT_VALUE");
    }

    /**
     * Puts the four arguments, fills any missing required params, and calls runit directly. The
     * result goes into m_response, which both verification methods read. No verification runs
     * here.
     */
    public Map<String, Object> run(String clientId, String refreshToken, String grantType, String siteNamespace) {
        m_inputParams.put(StringConstants.client_id, clientId);
        m_inputParams.put(StringConstants.refresh_token, refreshToken);
        m_inputParams.put(StringConstants.grant_type, grantType);
        m_inputParams.put(StringConstants.site_namespace, siteNamespace);
        addRequiredCallParameters();

        m_response = runit();
        return m_response;
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();

        // The client id falls back to a globalKey built from userId rather than client_id. The
        // grant type falls back to the refresh_token constant string itself.
        String clientId = m_inputParams.get(StringConstants.client_id, StringConstants.globalKey(StringConstants.userId));
        String refreshToken = m_inputParams.get(StringConstants.refresh_token, StringConstants.globalKey(StringConstants.refresh_token));
        String grantType = m_inputParams.get(StringConstants.grant_type, StringConstants.refresh_token);
        String siteNamespace = m_inputParams.get(StringConstants.site_namespace, "");

        String url = createMethodUrlString("/oauth2/v1/token", false);
        addPairToHttpParamsList(StringConstants.client_id, clientId);
        addPairToHttpParamsList(StringConstants.refresh_token, refreshToken);
        addPairToHttpParamsList(StringConstants.grant_type, grantType);
        addPairToHttpParamsList(StringConstants.site_namespace, siteNamespace);

        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());
        // Form encoding, so the params list is sent as the POST body fields.
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        s_logger.info(String.format("Attempting to refresh access token for user \"%s\" with siteNamespace \"%s\"",
                m_httpParamslist.get("client_id"), m_httpParamslist.get("site_namespace")));

        TabHttpResponse tabHttpResponse = null;
        try {
            tabHttpResponse = TabHttpRequest.post(url, m_httpParamslist, headers, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        try {
            // extract the response code
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // A 401 reply stores only the status code; the JSON body is not read.
            if(responseCode != 401) {
                // extract the json content as a string
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);
                String jsonPathPrefix = "$.";
                // The fields are read in this order and any missing path throws. For example, a
                // reply without token_type keeps access_token but leaves expires_in and
                // refresh_token unset.
                responseMap.put(StringConstants.access_token, JsonPath.read(json, jsonPathPrefix + "access_token"));
                responseMap.put(StringConstants.token_type, JsonPath.read(json, jsonPathPrefix + "token_type"));
                responseMap.put(StringConstants.expires_in, JsonPath.read(json, jsonPathPrefix + "expires_in"));
                responseMap.put(StringConstants.refresh_token, JsonPath.read(json, jsonPathPrefix + "refresh_token"));
            }
        } catch (Exception e) {
            // Besides the info message, the exception itself is logged at error level. The partial
            // map is still returned.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
            s_logger.error(e.toString());
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // The status is stored as an int and autoboxed to Integer, so it compares equal to
        // Integer.valueOf(200).
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        verifyValueExists(StringConstants.access_token);
        verifyValueExists(StringConstants.token_type);
        verifyValueExists(StringConstants.expires_in);
        verifyValueExists(StringConstants.refresh_token);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.access_token);
        verifyValueIfNeeded(StringConstants.token_type);
        verifyValueIfNeeded(StringConstants.expires_in);
        verifyValueIfNeeded(StringConstants.refresh_token);
    }
}

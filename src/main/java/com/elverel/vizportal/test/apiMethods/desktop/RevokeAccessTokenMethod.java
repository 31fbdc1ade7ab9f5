/*
 * Revokes an access token by sending an HTTP POST to the OAuth2 revoke endpoint with the token and
 * a token hint, and reports the status code. run stores both inputs, fills placeholders for any
 * absent key, then calls runit; its result becomes m_response, which the verification methods
 * read.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class RevokeAccessTokenMethod extends VerifiableDesktopApiMethodBase {
    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent keeps values already set by run or the test case and fills only missing
        // keys.
        m_inputParams.putIfAbsent(StringConstants.token, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.token_hint, "DEFAULT_VALUE");
    }

    public Map<String, Object> run(String token, String tokenHint){
        m_inputParams.put(StringConstants.token, token);
        m_inputParams.put(StringConstants.token_hint, tokenHint);
        addRequiredCallParameters();
        m_response = runit();
        return m_response;
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        String token = m_inputParams.get(StringConstants.token, StringConstants.globalKey(StringConstants.access_token));
        String tokenHint = m_inputParams.get(StringConstants.token_hint, "access_token");

        String url = createMethodUrlString("/oauth2/v1/revoke", false);
        addPairToHttpParamsList(StringConstants.token, token);
        addPairToHttpParamsList(StringConstants.token_hint, tokenHint);

        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());

        // The token value itself is not logged
        s_logger.info(String.format("Attempting to revoke \"%s\"", m_httpParamslist.get("token_hint")));

        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.post(url, m_httpParamslist, headers, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            // A transport or URL error makes run return null instead of a map, and m_response is
            // then null.
            return null;
        }

        try {
            // Only the status code is recorded; if it can't be read, the map lacks responseCode
            // and defaultVerification compares 200 with null, which fails.
            responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());
        } catch (Exception e){
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
            s_logger.error(e.toString());
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // Passes only for status 200.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
    }
}

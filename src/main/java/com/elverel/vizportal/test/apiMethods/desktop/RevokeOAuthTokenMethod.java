/*
 * Calls the server's /oauth2/v1/revoke endpoint with a token and a token hint and reports the HTTP
 * status. run stores the given values before addRequiredCallParameters, so its placeholders fill
 * only missing entries. runit posts the form with a configured User-Agent and puts the status code
 * in the response map, and the default verification expects 200.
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

public class RevokeOAuthTokenMethod extends VerifiableDesktopApiMethodBase {
    
    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent leaves values already set by run or by the test case untouched.
        m_inputParams.putIfAbsent(StringConstants.token,  "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.token_hint, "DEFAULT_VALUE");
    }
    
    public Map<String, Object> run(String token, String tokenHint) {
        m_inputParams.put(StringConstants.token, token);
        m_inputParams.put(StringConstants.token_hint, tokenHint);
        // This call has to come after the puts above, otherwise the placeholders would be stored
        // first and then overwritten.
        addRequiredCallParameters();
        
        m_response = runit();
        return m_response;
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap =  new HashMap<String, Object>();
        
        // When no token is given, the value named by StringConstants.globalKey for the token is
        // used instead.
        String token = m_inputParams.get(StringConstants.token, StringConstants.globalKey(StringConstants.token));
        String tokenHint = m_inputParams.get(StringConstants.token_hint);
        // A missing hint fails the test with an assertion error before any request is sent.
        Assert.assertNotNull("Token hint param must be specified", tokenHint);

        String url = createMethodUrlString("/oauth2/v1/revoke", false);
        
        addPairToHttpParamsList(StringConstants.token, token);
        addPairToHttpParamsList(StringConstants.token_hint, tokenHint);
               
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());
        

        TabHttpResponse tabHttpResponse;
        s_logger.info(String.format("Attempting to revoke \"%s\" token", m_httpParamslist.get("token_hint")));
        try {
            tabHttpResponse = TabHttpRequest.post(url, m_httpParamslist, headers, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }
        
        try {
            // The status code is boxed to an Integer, which is what the Integer.valueOf(200)
            // comparison in defaultVerification needs in order to match.
            responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
            s_logger.error(e.toString());
                            
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
    }

}

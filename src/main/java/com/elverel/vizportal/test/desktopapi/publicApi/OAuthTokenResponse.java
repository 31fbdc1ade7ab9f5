/*
 * Wraps an OAuth token reply map, copying the access token, token type, expiry and refresh token
 * after the base class has read the status code and optional XML.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public class OAuthTokenResponse extends DesktopApiResponse {

    public String accessToken;
    public String tokenType;
    public Integer expiresIn;
    public String refreshToken;

    public OAuthTokenResponse(Map<String, Object> responseMap) {
        super(responseMap);

        this.accessToken = (String)responseMap.get(StringConstants.access_token);
        this.tokenType = (String)responseMap.get(StringConstants.token_type);
        // expires_in must already be an Integer in the map; unlike the count fields elsewhere it
        // is not parsed from a String, and it stays null when absent.
        this.expiresIn = (Integer)responseMap.get(StringConstants.expires_in);
        this.refreshToken = (String)responseMap.get(StringConstants.refresh_token);
    }
}

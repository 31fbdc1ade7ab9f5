package com.elverel.vizportal.test.webClientApi;

import java.util.Map;

/**
 * Parse a SignIn response map
 */
public class SignInResponse extends WebClientApiResponse
{
    /**
     * No view model is built here. Only responseCode and json are kept.
     */
    public SignInResponse(Map<String, Object> responseMap) {
        super(responseMap);
    }
}

/*
 * Wraps a delete-user reply map with the same shape as the create-user one: after the base fields,
 * username and password are copied as strings and stay null when absent.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public class DeleteUserResponse extends DesktopApiResponse {

    public String username;
    public String password;

    public DeleteUserResponse(final Map<String, Object> responseMap) {
        super(responseMap);

        this.username = (String)responseMap.get(StringConstants.username);
        this.password = (String)responseMap.get(StringConstants.password);
    }
}

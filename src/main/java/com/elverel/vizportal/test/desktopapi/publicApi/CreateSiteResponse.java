/*
 * Wraps a create-site reply map: the base constructor first takes the response code and optional
 * XML, then the site name and url_namespace are cast straight to String, staying null when absent.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public class CreateSiteResponse extends DesktopApiResponse {

    public String siteName;
    public String url_namespace;

    public CreateSiteResponse(final Map<String, Object> responseMap) {
        super(responseMap);

        this.siteName = (String)responseMap.get(StringConstants.siteName);
        this.url_namespace = (String)responseMap.get(StringConstants.url_namespace);
    }
}

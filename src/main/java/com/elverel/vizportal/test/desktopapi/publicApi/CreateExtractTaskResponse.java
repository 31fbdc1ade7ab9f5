/*
 * Reads siteName and url_namespace from the response map on top of the base fields; each is null
 * when its key is absent.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public class CreateExtractTaskResponse extends DesktopApiResponse {
    public String siteName;
    public String url_namespace;

    public CreateExtractTaskResponse(Map<String, Object> responseMap) {
        super(responseMap);
        // The cast throws ClassCastException if the map holds a non-String under the key.
        siteName = (String) responseMap.get(StringConstants.siteName);
        url_namespace = (String) responseMap.get(StringConstants.url_namespace);
    }
}

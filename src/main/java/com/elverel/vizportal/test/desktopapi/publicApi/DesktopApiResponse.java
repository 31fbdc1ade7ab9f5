/*
 * Base for every reply wrapper here: it turns the generic response map into typed fields, and each
 * subclass calls it first before reading its own keys from the same map.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

import org.w3c.dom.Document;

public class DesktopApiResponse {

    public int responseCode;
    public String xml;
    public Document xmlDoc;

    public DesktopApiResponse(Map<String, Object> responseMap) {
        // The response code must be present as an Integer; a missing key unboxes null and throws a
        // NullPointerException.
        this.responseCode = (int)responseMap.get(StringConstants.responseCode);

        // xml and xmlDoc are optional and stay null when their keys are absent.
        if (responseMap.containsKey(StringConstants.xml)) {
            this.xml = (String)responseMap.get(StringConstants.xml);
        }

        if (responseMap.containsKey(StringConstants.xmlDoc)) {
            this.xmlDoc = (Document)responseMap.get(StringConstants.xmlDoc);
        }
    }
}

/*
 * Wraps the response map of a datasource publish check and pulls out the publishable and
 * extract-required values as strings.
 */
package com.elverel.vizportal.test.desktopapi.onlineApi;

import com.elverel.vizportal.test.desktopapi.publicApi.DesktopApiResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public class DatasourcePublishCheckResponse extends DesktopApiResponse {

    private String m_publishable;
    private String m_extractrequired;

    /**
     * A missing key leaves its field null, and a value that is not a String throws
     * ClassCastException. The setters below change only these fields and leave the map as it was.
     */
    public DatasourcePublishCheckResponse(Map<String, Object> responseMap) {
        super(responseMap);
        m_publishable = (String) responseMap.get(StringConstants.publishable);
        m_extractrequired = (String) responseMap.get(StringConstants.extractRequired);
    }

    public String getExtractRequired() {
        return m_extractrequired;
    }

    public void setExtractRequired(String extractRequired) {
        this.m_extractrequired = extractRequired;
    }

    public String getPublishable() {
        return m_publishable;
    }

    public void setPublishable(String publishable) {
        this.m_publishable = publishable;
    }

}

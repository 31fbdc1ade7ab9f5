/*
 * Downloads the .tds form of a datasource with the no_extract flag set and records only the
 * status, content length and content type, never the body. runit builds and sends the request.
 * defaultVerification requires a 200 with a content type and an integer length. customVerification
 * checks the same three keys on demand.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class DSNoExtractMethod extends VerifiableDesktopApiMethodBase {
    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.no_extract, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        Assert.assertNotNull(m_response.get(StringConstants.contentType));
        verifyValueIsInt(StringConstants.contentLength);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.contentLength);
        verifyValueIfNeeded(StringConstants.contentType);
    }

    @Override
    protected Map<String, Object> runit() {
        String datasourceName = m_inputParams.get(StringConstants.name, StringConstants.globalKey(StringConstants.datasourceName));

        // Only the name is needed; a null aborts with IllegalArgumentException before any HTTP
        // parameters are added.
        if (datasourceName == null) {
            throw new IllegalArgumentException();
        }

        // The flag is sent as the literal string true, whatever value the no_extract input holds.
        addPairToHttpParamsList(StringConstants.no_extract, "true");
        addPairToHttpParamsList(StringConstants.language, "en");

        HashMap<String, Object> responseMap = new HashMap<>();
        String url = createMethodUrlString(String.format("/datasources/%s.tds", datasourceName), true);
        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // Metadata is read for every status except 401, so the length and type of an error
            // reply are recorded too.
            if (responseCode != 401) {
                // The length is stored as decimal text, so 2048 becomes "2048"; a negative value
                // marks an unknown length.
                responseMap.put(StringConstants.contentLength, String.valueOf(tabHttpResponse.getResponse().getEntity().getContentLength()));
                responseMap.put(StringConstants.contentType,
                        tabHttpResponse.getResponse().getEntity().getContentType().getValue());
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }
}

/*
 * Sends a GET to /admin/rebuild_index and records only the HTTP status code. An authenticity token
 * placeholder is added to the required inputs. Default verification requires status 200, and
 * custom verification checks the status only when the test case lists one.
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

public class RebuildIndexMethod extends VerifiableDesktopApiMethodBase {
    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        String url = createMethodUrlString("/admin/rebuild_index", false);

        TabHttpResponse tabHttpResponse = null;
        try {
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            // Null means the request could not be sent, so the response has no map at all.
            return null;
        }

        try {
            // extract the response code
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            // Stored as an int. defaultVerification compares it against Integer.valueOf(200),
            // which works through autoboxing.
            responseMap.put(StringConstants.responseCode, responseCode);
        } catch (Exception e) {
            // Any failure while reading the status leaves an empty map, and the failure is only
            // logged.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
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

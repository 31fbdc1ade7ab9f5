/*
 * Requests a trusted ticket by POSTing to /trusted outside any site prefix. X-Forwarded-For is
 * sent from the xForwardedFor input, and every other input goes as a query parameter. It records
 * status, body and any Location header, and the verification hooks are empty.
 */
package com.elverel.vizportal.test.apiMethods.trusted;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class RequestTrustedTicketMethod extends TrustedTicketMethodBase {

    @Override
    protected void defaultVerification() {
    }

    @Override
    protected void customVerification() {
    }

    @Override
    protected Map<String, Object> runit() {
        String url = createMethodUrlStringWithoutSitePrefix("/trusted");
        Map<String, String> headers = new HashMap<>();
        String xForwardedFor = m_inputParams.get(StringConstants.xForwardedFor);
        if (null != xForwardedFor) {
            headers.put("X-Forwarded-For", xForwardedFor);
        }
        Map<String, String> queryParams = new HashMap<>();
        // Any extra key in the test case also becomes a query parameter.
        for (Map.Entry<String, String> entry : m_inputParams.entrySet()) {
            if (isQueryParam(entry.getKey())) {
                queryParams.put(entry.getKey(), m_inputParams.get(entry.getKey()));
            }
        }

        Optional<TabHttpResponse> tabHttpResponse = getResponseWithPost(url, headers, queryParams);

        Map<String, Object> responseMap = new HashMap<String, Object>();
        if (tabHttpResponse.isPresent()) {
            try {
                responseMap.put(StringConstants.responseCode, tabHttpResponse.get().getResponse().getStatusLine().getStatusCode());
                responseMap.put(StringConstants.responseBody, tabHttpResponse.get().getContent());
                // Unlike the 302 check used elsewhere, a Location header is recorded under
                // redirect whatever the status code.
                if (null != tabHttpResponse.get().getResponse().getFirstHeader("Location")) {
                    String redirectTargetUrl = tabHttpResponse.get().getResponse().getFirstHeader("Location").getValue();
                    responseMap.put(StringConstants.redirect, redirectTargetUrl);
                }
            } catch (Exception e) {
                // A failure partway keeps the keys already stored, e.g. the status code without
                // the body.
                s_logger.error("Failed to extract all expected values from response.", e);
            }
        }
        return responseMap;
    }

    /**
     * Only xForwardedFor is held back, since it travels as a header instead.
     */
    private boolean isQueryParam(String key) {
        if (key.equals(StringConstants.xForwardedFor)) {
            return false;
        }

        return true;
    }

}

/*
 * Asks the server for a redirect URL by POSTing to /trusted/getRedirectWithTrustedTicket outside
 * any site prefix. Every input except xForwardedFor goes as a query parameter, and that one goes
 * as an X-Forwarded-For header. On a 200 it reads the text of the url element from the XML body
 * into redirectUrl. Both verification hooks are empty, so checks rely on the recorded map.
 */
package com.elverel.vizportal.test.apiMethods.trusted;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.w3c.dom.Document;

public class GetRedirectWithTrustedTicketMethod extends TrustedTicketMethodBase {

    @Override
    protected void defaultVerification() {
    }

    @Override
    protected void customVerification() {
    }

    @Override
    protected Map<String, Object> runit() {
        String url = createMethodUrlStringWithoutSitePrefix("/trusted/getRedirectWithTrustedTicket");
        Map<String, String> headers = new HashMap<>();
        String xForwardedFor = m_inputParams.get(StringConstants.xForwardedFor);
        if (null != xForwardedFor) {
            headers.put("X-Forwarded-For", xForwardedFor);
        }
        Map<String, String> queryParams = new HashMap<>();
        // Every input key passes through, so any extra key a test case adds also reaches the
        // server as a query parameter.
        for (Map.Entry<String, String> entry : m_inputParams.entrySet()) {
            if (isQueryParam(entry.getKey())) {
                queryParams.put(entry.getKey(), m_inputParams.get(entry.getKey()));
            }
        }

        Optional<TabHttpResponse> tabHttpResponse = getResponseWithPost(url, headers, queryParams);

        Map<String, Object> responseMap = new HashMap<String, Object>();
        // An empty Optional, from a failed POST, leaves the map empty.
        if (tabHttpResponse.isPresent()) {
            try {
                int statusCode = tabHttpResponse.get().getResponse().getStatusLine().getStatusCode();
                responseMap.put(StringConstants.responseCode, statusCode);
                if (200 == statusCode) {

                    Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), tabHttpResponse.get().getContent());
                    String redirectUrl = XmlHelper.getElementText(xmlDoc, "url");
                    responseMap.put(StringConstants.redirectUrl, redirectUrl);
                }
            } catch (Exception e) {
                // Parse failures keep the status code already stored but leave out redirectUrl.
                s_logger.error("Failed to extract all expected values from response.", e);
            }
        }
        return responseMap;
    }

    private boolean isQueryParam(String key) {
        return ! key.equals(StringConstants.xForwardedFor);
    }

}

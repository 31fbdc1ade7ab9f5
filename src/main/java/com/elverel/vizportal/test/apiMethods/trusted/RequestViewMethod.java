/*
 * Requests a view with a GET outside any site prefix and records status and body, plus the
 * Location target under redirect for a 302. Verification hooks are empty.
 */
package com.elverel.vizportal.test.apiMethods.trusted;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class RequestViewMethod extends TrustedTicketMethodBase {

    @Override
    protected Map<String, Object> runit() {
        String targetSite = m_inputParams.get(StringConstants.target_site, "");
        String viewUrl = m_inputParams.get(StringConstants.viewRepositoryUrl);

        // With site "sales" and view "Book/Sheet" the path is /t/sales/Book/Sheet?:embed=y; with
        // no site it is /Book/Sheet, without the embed flag.
        String urlPart = targetSite.isEmpty() ?
                "/" + viewUrl :
                "/t/" + targetSite + "/" + viewUrl + "?:embed=y";
        String url = createMethodUrlStringWithoutSitePrefix(urlPart);
        Map<String, String> queryParams = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        // No headers or separate query parameters are passed, so any query text comes from the
        // path itself; redirects are not followed.
        Optional<TabHttpResponse> tabHttpResponse = getResponseWithGet(url, headers, queryParams);

        Map<String, Object> responseMap = new HashMap<String, Object>();
        if (tabHttpResponse.isPresent()) {
            try {
                responseMap.put(StringConstants.responseCode, tabHttpResponse.get().getResponse().getStatusLine().getStatusCode());
                responseMap.put(StringConstants.responseBody, tabHttpResponse.get().getContent());
                if (isRedirectResponse(tabHttpResponse.get())) {
                    responseMap.put(StringConstants.redirect, tabHttpResponse.get().getResponse().getFirstHeader("Location").getValue());
                }
            } catch (Exception e) {
                // A failure keeps the keys already stored, such as the status code.
                s_logger.error("Failed to extract all expected values from response. ", e);
            }
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {

    }

    @Override
    protected void customVerification() {

    }
}

/*
 * Redeems a trusted ticket with a GET, either at a caller-supplied redirectUrl or at a path built
 * from the ticket, an optional target site and the view. It can follow one 302 itself, then
 * records status and body. It can also record the workgroup_session_id cookie and whether that
 * cookie persists. When not following, it records the Location of a 302 for the caller. The
 * redirect input key switches between the two redirect modes.
 */
package com.elverel.vizportal.test.apiMethods.trusted;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.http.cookie.Cookie;

public class RedeemTrustedTicketMethod extends TrustedTicketMethodBase {
    @Override
    protected void defaultVerification() {
    }

    @Override
    protected void customVerification() {
    }

    @Override
    protected Map<String, Object> runit() {
        String url;
        // Only the presence of the redirect key matters; its value is ignored.
        boolean followRedirectsAutomatically = m_inputParams.containsKey(StringConstants.redirect);
        // Cookie details are captured only when this input is exactly "add".
        String addWorkgroupSessionIdCookieInfoToResponse = m_inputParams.get(StringConstants.workgroup_session_id, "");

        if (m_inputParams.containsKey(StringConstants.redirectUrl)) {
            // A given redirectUrl is used as is, without a site prefix or ticket path.
            url = m_inputParams.get(StringConstants.redirectUrl);
        } else {
            String trustedTicket = m_inputParams.get(StringConstants.trusted_ticket);
            String targetSite = m_inputParams.get(StringConstants.target_site, "");
            String viewUrl = m_inputParams.get(StringConstants.viewRepositoryUrl);

            // E.g. ticket "abc", site "sales" and view "Book/Sheet" give
            // /trusted/abc/t/sales/Book/Sheet; with no site the path is /trusted/abc/Book/Sheet.
            StringBuilder urlBuilder = new StringBuilder("/trusted/");
            urlBuilder.append(trustedTicket).append("/");

            if (! targetSite.isEmpty()) {
                urlBuilder.append("t/").append(targetSite).append("/");
            }

            urlBuilder.append(viewUrl);
            url = createMethodUrlStringWithoutSitePrefix(urlBuilder.toString());
        }

        Map<String, String> emptyQueryParams = new HashMap<>();
        Map<String, String> emptyAdditionalHeaders = new HashMap<>();
        Optional<TabHttpResponse> tabHttpResponse = getResponseWithGet(url, emptyAdditionalHeaders, emptyQueryParams);

        Map<String, Object> responseMap = new HashMap<String, Object>();
        // At most one redirect is followed. A second 302 is neither followed nor recorded under
        // redirect, since the flag that enables following also suppresses that key.
        boolean shouldRedirectAutomatically = tabHttpResponse.isPresent() && followRedirectsAutomatically && isRedirectResponse(tabHttpResponse.get());

        if (shouldRedirectAutomatically) {
            s_logger.debug("Redirecting to new location.");
            // A relative Location is taken relative to the URL just requested.
            String redirectTargetUrl = java.net.URI.create(url).resolve(tabHttpResponse.get().getResponse().getFirstHeader("Location").getValue()).toString();
            tabHttpResponse = getResponseWithGet(redirectTargetUrl, emptyAdditionalHeaders, emptyQueryParams);
        }

        if (tabHttpResponse.isPresent()) {
            try {
                responseMap.put(StringConstants.responseCode, tabHttpResponse.get().getResponse().getStatusLine().getStatusCode());
                responseMap.put(StringConstants.responseBody, tabHttpResponse.get().getContent());
                if ("add".equals(addWorkgroupSessionIdCookieInfoToResponse)) {

                    // The cookie is read from the cookie store for the configured host. If it is
                    // absent, the exception lands in the catch below, which keeps status and body
                    // but no cookie keys.
                    Cookie workgroupSessionIdCookie = TabHttpRequest.cloneCookie(ServerTestConfig.getInstance().getHost(), StringConstants.workgroup_session_id)
                            .orElseThrow(IllegalStateException::new);

                    responseMap.put(StringConstants.workgroup_session_id, workgroupSessionIdCookie.getValue());
                    // A cookie with an expiry date is reported as persistent, "true"; a session
                    // cookie has none and gives "false".
                    responseMap.put(StringConstants.workgroup_session_id_ispersistent, Boolean.valueOf(workgroupSessionIdCookie.getExpiryDate() != null).toString());

                }

                boolean letCallerHandleRedirect = ! followRedirectsAutomatically && isRedirectResponse(tabHttpResponse.get());

                if (letCallerHandleRedirect) {
                    responseMap.put(StringConstants.redirect, tabHttpResponse.get().getResponse().getFirstHeader("Location").getValue());
                }
            } catch (Exception e) {
                s_logger.error("Failed to extract all expected values from response.", e);
            }
        }
        return responseMap;
    }
}

package com.elverel.vizportal.test.apiMethods.trusted;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.VerifiableHttpAPIWrapperMethodBase;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.Optional;

import org.apache.http.entity.StringEntity;

/**
 * This class is where any shared methods should go from the trusted ticket API methods
 */
public abstract class TrustedTicketMethodBase extends VerifiableHttpAPIWrapperMethodBase {

    /**
     * Posts with no body. The query parameters are encoded into the URL by buildURL.
     */
    protected Optional<TabHttpResponse> getResponseWithPost(
            String urlBase,
            Map<String, String> additionalHeaders,
            Map<String, String> queryParams) {
        // Set HttpRedirect to false so that we can verify all redirects asked
        // by the server.
        boolean oldHttpRedirectValue = TabHttpRequest.getHttpRedirect();
        // The redirect flag is global to TabHttpRequest. The finally block restores the earlier
        // value, even when the request throws, so other callers are not affected.
        TabHttpRequest.setHttpRedirect(false);
        TabHttpResponse response = null;
        try {
            StringEntity entity = null;
            String url = TabHttpRequest.buildURL(urlBase,queryParams);
            s_logger.debug("Post: " + url);
            response = TabHttpRequest.post(url, additionalHeaders, entity);
        } catch (IOException | URISyntaxException e) {
            s_logger.error("Failed to post.", e);
            // I/O and URI errors become an empty Optional, which makes subclasses return a map
            // without a response code.
            return Optional.empty();
        } finally {
            TabHttpRequest.setHttpRedirect(oldHttpRedirectValue);
        }
        return Optional.ofNullable(response);
    }

    protected Optional<TabHttpResponse> getResponseWithGet(
            String urlBase,
            Map<String, String> additionalHeaders,
            Map<String, String> queryParams) {
        // Set HttpRedirect to false so that we can verify all redirects asked
        // by the server.
        boolean oldHttpRedirectValue = TabHttpRequest.getHttpRedirect();
        // Same save-and-restore of the global redirect flag as in the POST helper, so that 302
        // responses reach the caller.
        TabHttpRequest.setHttpRedirect(false);
        TabHttpResponse response = null;
        try {
            String url = TabHttpRequest.buildURL(urlBase,queryParams);
            s_logger.debug("Get: " + url);
            response = TabHttpRequest.get(url, additionalHeaders);
        } catch (IOException | URISyntaxException e) {
            s_logger.error("Failed to get.", e);
            return Optional.empty();
        } finally {
            TabHttpRequest.setHttpRedirect(oldHttpRedirectValue);
        }
        return Optional.ofNullable(response);
    }

    /**
     * True if response indicates a client redirect. Does not handle server
     * redirects.
     */
    protected boolean isRedirectResponse(TabHttpResponse response) {
        // Only 302 counts as a redirect. Codes such as 301, 303 or 307 are treated as ordinary
        // responses.
        return 302 == response.getResponse().getStatusLine().getStatusCode();
    }

}

/*
 * Calls the auth/sspiLogin endpoint with a GET and flattens the returned user and site fields into
 * a response map for the verifiers. runit builds the query parameters and headers from the inputs
 * and the library config, sends the request through TabHttpRequest, and parses JSON only when the
 * status is not 401. defaultVerification requires a 200 with all flattened fields present, and
 * customVerification checks the same fields plus errors through the per-field checks.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.auth.NTCredentials;
import org.junit.Assert;

/**
 * This class invokes auth/sspiLogin API
 */
public class SspiLoginMethod extends WebClientAPIMethodBase {
    // ====================================================================
    // Methods
    // ====================================================================

    @Override
    public String getMethodName() {
        return "auth/sspiLogin";
    }

    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent keeps caller-supplied values and fills only the missing username, password
        // and target site keys with the placeholder.
        m_inputParams.putIfAbsent(StringConstants.username, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.password, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.target_site, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        String methodUrlString = createMethodUrlString();
        s_logger.info("Get: " + methodUrlString);

        HashMap<String, String> queryParams = new HashMap<>();

        // Username and password fall back to the library defaults; the site URL name and the
        // remote user default to empty.
        String username = m_inputParams.get(StringConstants.username, VizportalApiLibConfig.getInstance().getDefaultUsername());
        String password = m_inputParams.get(StringConstants.password, VizportalApiLibConfig.getInstance().getDefaultUserPassword());
        String siteUrlName = m_inputParams.get(StringConstants.siteUrlName, StringUtils.EMPTY);
        String remoteUser =	m_inputParams.get(StringConstants.remoteUser, StringUtils.EMPTY);

        // The empty default also passes this check, so when no site URL name is given the query
        // parameter is still sent, with an empty value.
        if (siteUrlName != null) {
            queryParams.put("siteUrlName", siteUrlName);
        }

        //Create the http method headers
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());
        // The X-Remote-User header is added only for a non-blank remote user; empty or
        // whitespace-only values send no header.
        if (!StringUtils.isBlank(remoteUser)) {
            headers.put("X-Remote-User", remoteUser);
        }

        //Create the http Credentials for ntlm testing
        NTCredentials credentials = new NTCredentials(username, password, "localhost", null);

        //Send the request
        TabHttpResponse tabHttpResponse;
        // A network or URI error is logged and runit returns null instead of a map, so no response
        // code is recorded for that call.
        try {
            tabHttpResponse = TabHttpRequest.get(methodUrlString, queryParams, headers);
            s_logger.info("Response: " + tabHttpResponse.getResponse().getStatusLine().getStatusCode() + "\t" + StringUtils.trim(tabHttpResponse.getContent()));
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // Not trying to parse anything if unauthorized
            if (responseCode != HttpStatus.SC_UNAUTHORIZED) {
                String json = tabHttpResponse.getContent();
                responseMap.put(StringConstants.json, json);

                readErrors(responseMap, json);

                // JsonPath.read throws when a path is absent, and the catch below ends extraction
                // there. Fields before the first missing one stay in the map and the rest are left
                // out.
                responseMap.put(StringConstants.userId, JsonPath.read(json, "$.result.user.id"));
                responseMap.put(StringConstants.displayName, JsonPath.read(json, "$.result.user.displayName"));
                responseMap.put(StringConstants.username, JsonPath.read(json, "$.result.user.username"));
                responseMap.put(StringConstants.numberOfSites, JsonPath.read(json, "$.result.user.numberOfSites"));
                responseMap.put(StringConstants.hasServerDisplay, JsonPath.read(json, "$.result.user.hasServerDisplay"));
                responseMap.put(StringConstants.siteName, JsonPath.read(json, "$.result.site.name"));
                responseMap.put(StringConstants.siteId, JsonPath.read(json, "$.result.site.id"));
                responseMap.put(StringConstants.siteRole, JsonPath.read(json, "$.result.site.role"));
                responseMap.put(StringConstants.siteUrlName, JsonPath.read(json, "$.result.site.urlName"));
            }

        } catch (Exception e) {
            // The exception is only logged at info level, and the partly filled map is still
            // returned.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    /**
     * Default Verification
     */
    @Override
    protected void defaultVerification() {
        // A successful call must return HTTP 200 and a value for each of the nine user and site
        // fields that runit extracts.
        Assert.assertEquals(Integer.valueOf(HttpStatus.SC_OK), m_response.get(StringConstants.responseCode));
        verifyValueExists(StringConstants.userId);
        verifyValueExists(StringConstants.displayName);
        verifyValueExists(StringConstants.username);
        verifyValueExists(StringConstants.numberOfSites);
        verifyValueExists(StringConstants.hasServerDisplay);
        verifyValueExists(StringConstants.siteName);
        verifyValueExists(StringConstants.siteId);
        verifyValueExists(StringConstants.siteRole);
        verifyValueExists(StringConstants.siteUrlName);
    }

    @Override
    protected void customVerification() {

        // The same nine fields that defaultVerification requires are checked here too, along with
        // the response code and the errors read from the body, each through verifyValueIfNeeded or
        // verifyErrors.
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyErrors();
        verifyValueIfNeeded(StringConstants.userId);
        verifyValueIfNeeded(StringConstants.displayName);
        verifyValueIfNeeded(StringConstants.username);
        verifyValueIfNeeded(StringConstants.numberOfSites);
        verifyValueIfNeeded(StringConstants.hasServerDisplay);
        verifyValueIfNeeded(StringConstants.siteName);
        verifyValueIfNeeded(StringConstants.siteId);
        verifyValueIfNeeded(StringConstants.siteRole);
        verifyValueIfNeeded(StringConstants.siteUrlName);
    }
}

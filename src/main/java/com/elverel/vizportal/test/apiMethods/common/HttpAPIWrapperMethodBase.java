/*
 * Builds request URLs and gathers HTTP parameters for API methods driven by a ParamsMap of test
 * inputs. A URL is the server, an optional /t/<site> prefix, then the method path, and the server
 * and path can be overridden from the inputs. Subclasses fill m_httpParamslist through
 * addPairToHttpParamsList, which copies only supplied keys.
 */
package com.elverel.vizportal.test.apiMethods.common;

import com.google.common.base.Throwables;
import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpAPIWrapperMethodBase extends MethodBase {

    protected Map<String, String> m_httpParamslist = new HashMap<String, String>();

    protected String createMethodUrlString(String defaultMethodUrl) {
        return createMethodUrlString(defaultMethodUrl, true);
    }
    protected String createMethodUrlStringWithoutSitePrefix(String defaultMethodUrl) {
        return createMethodUrlString(defaultMethodUrl, false);
    }

    private String createMethodUrlString(String defaultMethodUrl, boolean isSitePrefixed) {
        String serverUrl = m_inputParams.get("server.url", getConfigServerUrl());
        String methodUrl = m_inputParams.get("methodUrl", defaultMethodUrl);
        String sitePrefix = "";
        if (isSitePrefixed && m_inputParams.containsKey(StringConstants.target_site)) {
            String targetSite = m_inputParams.get(StringConstants.target_site);
            // Don't prefix the site name when target site is a blank string
            if (targetSite != null && !targetSite.trim().isEmpty()) {
                sitePrefix = "/t/" + targetSite;
            }
        }
        return serverUrl + sitePrefix + methodUrl;
    }

    private String getConfigServerUrl() {
        String testConfigUrl = ServerTestConfig.getInstance().getHostUri();
        if (!canTargetIndividualHosts()) {
            return testConfigUrl;
        }

        // With targetHost set, cookies for the configured host are copied to it and the URL is
        // rebuilt over plain http.
        String targetHost = System.getProperty("java.test.config.targetHost");
        if (targetHost == null) {
            return testConfigUrl;
        }

        try {
            TabHttpRequest.copyCookies(new URI(testConfigUrl).getHost(), targetHost);
        } catch (URISyntaxException e) {
            Throwables.propagate(e);
        }
        return "http://" + targetHost;
    }

    /**
     * Overriding this to return false makes the configured host URI always used, ignoring
     * targetHost.
     */
    protected boolean canTargetIndividualHosts() {
        return true;
    }

    protected String addPairToHttpParamsList(String key, String defaultValue) {
        return addPairToHttpParamsList(key, key, defaultValue);
    }

    protected String addPairToHttpParamsList(
            String inputKey, String httpParamName, String defaultValue) {
        // Keys absent from the inputs add nothing and return null.
        if (m_inputParams.containsKey(inputKey)) {
            String value = m_inputParams.get(inputKey, defaultValue);
            m_httpParamslist.put(httpParamName, value);
            return value;
        }
        return null;
    }
}

/*
 * Deletes a site by name and waits for the server-side deletion job to finish. runit posts the
 * site name, format and token as multipart form data and stores the status code and raw XML. It
 * then pulls the job id out of the XML with a regex and polls the job monitor endpoint until the
 * reply reports 100 percent or the poll limit runs out. By default, verification accepts any
 * status below 400.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Assert;

public class DeleteSiteMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification() {
        // Unboxing by the int cast means a missing response code throws NullPointerException
        // instead of failing the assertion. Any status below 400 passes, so 2xx and 3xx both count
        // as success.
        int responseCode = (int)m_response.get(StringConstants.responseCode);
        Assert.assertTrue("DeleteSite failed with response code " + responseCode,
                          responseCode < 400);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
    }

    @Override
    protected Map<String, Object> runit() {
        String siteName = m_inputParams.get(StringConstants.name, StringConstants.globalKey(StringConstants.siteName));

        // The "null" substitute only feeds the log line; the form part below is still built from
        // siteName.
        String safeSiteName = siteName == null ? "null" : siteName;
        s_logger.info("Attempting to delete site: " + safeSiteName);

        String authenkey = m_inputParams.get(StringConstants.authenticity_token,
                                             StringConstants.globalKey(StringConstants.authenticity_token));
        // The format defaults to xml, and the job id regex below only matches an XML element.
        String format = m_inputParams.get(StringConstants.format, "xml");

        Map<String, ContentBody> bodyParts = new HashMap<String, ContentBody>();
        try {
            // The site name is sent as UTF-8, and the other parts use StringBody's default
            // charset; the catch exists because these constructors declare
            // UnsupportedEncodingException.
            bodyParts.put(StringConstants.site_name,  new StringBody(siteName, Charset.forName("UTF-8")));
            bodyParts.put(StringConstants.format, new StringBody(format));
            bodyParts.put(StringConstants.authenticity_token, new StringBody(authenkey));
        }
        catch (UnsupportedEncodingException e) {
            s_logger.error(e.toString());
            return null;
        }

        String url = createMethodUrlString("/delete/sites", true);

        TabHttpResponse tabHttpResponse;
        try {
            // This request, unlike the monitor polls below, includes m_httpParamslist as its HTTP
            // parameters.
            tabHttpResponse = TabHttpRequest.postMultipart(
                                                url,
                                                m_httpParamslist,
                                                null,
                                                bodyParts,
                                                Charset.forName("UTF-8"));
        }
        catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        HashMap<String,Object> responseMap = new HashMap<String,Object>();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            String xml = tabHttpResponse.getContent();
            responseMap.put(StringConstants.xml, xml);

            // Only digits are accepted and only the first match is used, so a reply containing
            // <job_id>123</job_id> gives job id "123".
            Pattern pattern = Pattern.compile("<job_id>(\\d+)</job_id>");
            Matcher matcher = pattern.matcher(xml);

            if (matcher.find()) {
                String jobId = matcher.group(1);
                responseMap.put(StringConstants.job_id, jobId);

                Map<String, String> queryParams = new HashMap<String, String>();
                queryParams.put(StringConstants.job_id, jobId);
                queryParams.put(StringConstants.format, "xml");

                // Poll the job monitor until the deletion job reports completion
                for (int i = 0; i < 1200; i++) {
                    // The limit is 1200 polls with a 50 ms sleep after each one, which is at least
                    // 60 seconds of sleeping before the loop gives up.
                    try {
                        // Because "methodUrl" is removed on each pass, createMethodUrlString finds
                        // no such input entry when it builds the monitor URL.
                        m_inputParams.remove("methodUrl");
                        TabHttpResponse monitortabHttpResponse = TabHttpRequest.get(
                                                                         createMethodUrlString(
                                                                                 "/monitor/job"
                                                                                   , true),
                                                                         queryParams,
                                                                         null);

                        String monitorXml = monitortabHttpResponse.getContent();
                        // This is a plain substring test on the monitor XML, so only an exact
                        // <percent_complete>100</percent_complete> ends the polling early.
                        if (monitorXml.contains("<percent_complete>100</percent_complete>")) {
                            return responseMap;
                        }
                        // An InterruptedException from this sleep is not caught by the inner
                        // catch; it reaches the outer catch, which logs it and returns the map.
                        Thread.sleep(50L);
                    }
                    catch (IOException | URISyntaxException e) {
                        // A failed monitor request returns null, dropping the code and XML already
                        // stored.
                        s_logger.error(e.toString());
                        return null;
                    }
                }
                // Assert.fail throws an AssertionError, which is an Error rather than an
                // Exception, so the outer catch does not swallow it and the test fails.
                Assert.fail("Site deletion job " + jobId + " did not reach completion");
            }
            else {
                // Without a job id, no polling happens and the map returns holding only the code
                // and XML.
                s_logger.info("Failed to get job id while deleting site.");
            }
            return responseMap;
        }
        catch (Exception e) {
            // exception expected to this is not an error in the call
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }
}

/*
 * Creates one user on the server through a multipart POST to /upload_action/system_users and waits
 * for the import job it starts to finish. Under local authentication, runit first strips any
 * domain prefix from the username and fills an empty password or full name from the configured
 * test users. The user fields are turned into body parts by UsersCsvHelper. The job id is then
 * read from the XML reply and /monitor/job is polled until it reports 100 percent. The response
 * map it returns carries the status code, raw XML, username, password and job id, and the two
 * verification methods check it.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.configuration.ServerTestConfig;
import com.elverel.test.server.configuration.User;
import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.webClient.GetServerSettingsUnauthenticatedMethod;
import com.elverel.vizportal.test.helpers.UsersCsvHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamsMap;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.mime.content.ContentBody;
import org.junit.Assert;

/**
 * CreateUser method driver
 *
 */
public class CreateUserMethod extends VerifiableDesktopApiMethodBase {
    /**
     * Registers every key the call uses with putIfAbsent, so a value the caller supplied is never
     * overwritten; username is seeded with null rather than the placeholder string.
     */
    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.reason, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.with_transaction, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.username, null);
        m_inputParams.putIfAbsent(StringConstants.licenseLevel, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.administrator, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.publisher, "DEFAULT_VALUE");
    }

    /**
     * Returns null when the username is missing, when the body parts can't be built, or when the
     * POST or a monitor poll throws an IOException or URISyntaxException; otherwise it returns the
     * map, which may be partial.
     */
    @Override
    protected Map<String, Object> runit() {
        ParamsMap inputParams = new ParamsMap();
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        // Only an auth type equal to "local", ignoring case, turns on the username cleanup and the
        // lookup of configured users below.
        String authType = GetServerSettingsUnauthenticatedMethod.getServerAuthType();
        String userName = m_inputParams.get(StringConstants.username);
        String password = m_inputParams.get(StringConstants.password, "");
        String fullname = m_inputParams.get(StringConstants.fullname, "");
        // When not given, the user is created with license level interactor, administrator system
        // and publisher yes.
        String licenseLevel = m_inputParams.get(StringConstants.licenseLevel, "interactor");
        String administrator = m_inputParams.get(StringConstants.administrator, "system");
        String publisher = m_inputParams.get(StringConstants.publisher, "yes");
        if (userName != null && authType.equalsIgnoreCase("local")) {
            // Removes a domain prefix, so "CORP\alice" becomes "alice"; a backslash at index 0 is
            // left in place because slashIndex must be greater than 0.
            int slashIndex = userName.indexOf('\\');
            if (slashIndex > 0) {
                userName = userName.substring(slashIndex + 1);
            }
            // The first configured user whose name matches ignoring case supplies the password;
            // with no match the password stays empty.
            if (password.isEmpty()) {
                for (User eachUser : ServerTestConfig.getInstance().getUsers()) {
                    if (StringUtils.equalsIgnoreCase(eachUser.getName(), userName)) {
                        password = eachUser.getPassword();
                        break;
                    }
                }
            }

            // Same case-insensitive first-match lookup, this time for the friendly name; the list
            // is walked a second time rather than sharing the password loop.
            if (fullname.isEmpty()) {
                for (User eachUser : ServerTestConfig.getInstance().getUsers()) {
                    if (StringUtils.equalsIgnoreCase(eachUser.getName(), userName)) {
                        fullname = eachUser.getFriendlyName();
                        break;
                    }
                }
            }
        }
        // Checked after the local block, which skips its work on a null name, so a missing
        // username under any auth type ends here.
        if (userName == null) {
            s_logger.error("Username not provided in CreateUser call.");
            return null;
        }

        final String url             = createMethodUrlString("/upload_action/system_users", true);
        addPairToHttpParamsList(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));
        addPairToHttpParamsList(StringConstants.reason, "import");
        addPairToHttpParamsList(StringConstants.with_transaction, "true");
        addPairToHttpParamsList(StringConstants.format, "xml");

        // A fresh ParamsMap holding only the resolved user fields is what UsersCsvHelper turns
        // into the body parts.
        inputParams.clear();
        inputParams.put(StringConstants.username, userName);
        inputParams.put(StringConstants.password, password);
        inputParams.put(StringConstants.fullname, fullname);
        inputParams.put(StringConstants.licenseLevel, licenseLevel);
        inputParams.put(StringConstants.administrator, administrator);
        inputParams.put(StringConstants.publisher, publisher);

        Map<String, ContentBody> bodyParts = UsersCsvHelper.createPostBodyParts(inputParams);
        if (bodyParts == null) {
            return null;
        }

        TabHttpResponse tabHttpResponse = null;
        try {
            // Sends the query pairs collected above together with the user body parts.
            tabHttpResponse = TabHttpRequest.postMultipart(url, m_httpParamslist, null, bodyParts);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        try {
            responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());
            String xml = tabHttpResponse.getContent();
            responseMap.put(StringConstants.xml, xml);
            responseMap.put(StringConstants.username, userName);
            // The password actually used, whether given or looked up, is handed back so a later
            // step can sign in as the new user.
            responseMap.put(StringConstants.password, password);

            // Captures the digits of the first job_id element: "<job_id>42</job_id>" gives "42".
            Pattern pattern = Pattern.compile("<job_id>(\\d+)</job_id>");
            Matcher matcher = pattern.matcher(xml);
            if (matcher.find()) {
                String jobId = matcher.group(1);
                responseMap.put(StringConstants.job_id, jobId);
                Map<String, String> queryParams = new HashMap<>();
                queryParams.put(StringConstants.job_id, jobId);
                queryParams.put(StringConstants.format, "xml");
                // At most 500 polls with 50 ms sleeps, so at least 25 s of waiting. If 100% is
                // never seen, the creation fails.
                for (int i = 0; i < 500; i++) {
                    try {
                        // poll server using /monitor/job method until percent_complete reaches 100
                        m_inputParams.remove("methodUrl");
                        TabHttpResponse monitortabHttpResponse = TabHttpRequest.get(createMethodUrlString("/monitor/job", true), queryParams, null);
                        String monitorXml = monitortabHttpResponse.getContent();
                        // Plain substring test, so only an exact 100 counts; a reply showing 99
                        // keeps the loop going.
                        if (monitorXml.contains("<percent_complete>100</percent_complete>")) {
                            return responseMap;
                        }
                        // An InterruptedException from this sleep isn't caught by the inner catch,
                        // so it falls to the outer catch and the map built so far is returned.
                        Thread.sleep(50);
                    } catch (IOException | URISyntaxException e) {
                        s_logger.error(e.toString());
                        return null;
                    }
                }
                // Assert.fail throws an AssertionError, which is not an Exception, so the outer
                // catch lets it through and the test fails.
                Assert.fail("User creation job " + jobId + " did not reach completion");
            } else {
                // Without a job id nothing is polled, and the map goes back with no job_id entry.
                s_logger.warn("Failed to get job id while creating new user.");
            }
        } catch (Exception e) {
            // Any exception while reading the response leaves the map partly filled, and it is
            // still returned below.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // The default check wants HTTP 200 and a job id, which is only stored when the reply held
        // one.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        verifyValueExists(StringConstants.job_id);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueExists(StringConstants.job_id);
    }
}

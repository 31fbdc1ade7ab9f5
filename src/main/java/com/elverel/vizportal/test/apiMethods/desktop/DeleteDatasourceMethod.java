/*
 * Deletes a data source, chosen by name and project, through a multipart POST to the
 * delete-by-name endpoint, and records only the HTTP status code. The name, project and token come
 * from the input parameters, with global keys as fallbacks. Encoding or transport errors make
 * runit return null, and the verification methods check the recorded status code.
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

import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Assert;

public class DeleteDatasourceMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected void addRequiredCallParameters() {
        // Placeholders for name, project and token are stored only where the test case gave none.
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.projectName, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        String url = createMethodUrlString("/delete_by_name/datasources", true);
        // When no name is given, it falls back to the global data source name key rather than to a
        // generated value.
        String datasourceUrl = m_inputParams.get(StringConstants.name,
                                                 StringConstants.globalKey(StringConstants.datasourceName));
        String projectName = m_inputParams.get(StringConstants.projectName,
                                               StringConstants.globalKey(StringConstants.projectName));
        String authenkey = m_inputParams.get(StringConstants.authenticity_token,
                                             StringConstants.globalKey(StringConstants.authenticity_token));

        Map<String, ContentBody> bodyParts = new HashMap<String, ContentBody>();
        try {
            // Name and project are sent as UTF-8 text parts, while the token part uses
            // StringBody's default charset. These constructors declare
            // UnsupportedEncodingException, which is why the catch below exists.
            bodyParts.put(StringConstants.name,  new StringBody(datasourceUrl, Charset.forName("UTF-8")));
            bodyParts.put(StringConstants.project,  new StringBody(projectName, Charset.forName("UTF-8")));
            bodyParts.put(StringConstants.authenticity_token, new StringBody(authenkey));
        }
        catch (UnsupportedEncodingException e) {
            s_logger.error(e.toString());
            return null;
        }

        TabHttpResponse tabHttpResponse;
        try {
            // This call passes null for the HTTP parameter list and for the argument after it, so
            // everything travels in the UTF-8 multipart body.
            tabHttpResponse = TabHttpRequest.postMultipart(
                                                url,
                                                null,
                                                null,
                                                bodyParts,
                                                Charset.forName("UTF-8"));
        }
        catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        try {
            // Only the status code is stored. If reading it fails, the error is logged at info
            // level and an empty map is returned.
            responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());
        }
        catch (Exception e) {
            // exception expected to this is not an error in the call
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // The default check requires exactly 200, compared as a boxed Integer.
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
    }
}

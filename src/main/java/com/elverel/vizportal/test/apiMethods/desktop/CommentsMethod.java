/*
 * Posts a comment on a workbook view as a form-encoded request and reports the HTTP status code.
 * addRequiredCallParameters fills placeholder inputs, and runit reads them, builds and sends the
 * body, and returns a map that holds only the status code. defaultVerification expects that code
 * to be 200, and customVerification passes it to verifyValueIfNeeded.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.junit.Assert;

@Deprecated
public class CommentsMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected void addRequiredCallParameters() {
        // putIfAbsent keeps any value the caller supplied, so a placeholder lands only on keys the
        // test case left out.
        m_inputParams.putIfAbsent(StringConstants.workbookName, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.viewName, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.comment, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        String url = createMethodUrlString("/comments", false);

        String workbookName = m_inputParams.get(StringConstants.workbookName, "");
        String viewName = m_inputParams.get(StringConstants.viewName, "");
        String comment = m_inputParams.get(StringConstants.comment, "");
        String authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));

        //form body; the trailing _ parameter is sent empty
        String params = String.format("utf8=&authenticity_token=%s&comment=%s&view_id=%s/%s&hash=&_=", URLEncoder.encode(authenkey, StandardCharsets.UTF_8), URLEncoder.encode(comment, StandardCharsets.UTF_8), URLEncoder.encode(workbookName, StandardCharsets.UTF_8), URLEncoder.encode(viewName, StandardCharsets.UTF_8));

        HttpEntity httpEntity = null;

        // Each value in the body above is URL-encoded on its own, while the slash between workbook
        // and view stays literal; for example workbook Sales, view Q1 Map and comment a&b give
        // comment=a%26b&view_id=Sales/Q1+Map.
        httpEntity = new StringEntity(params, ContentType.APPLICATION_FORM_URLENCODED);

        TabHttpResponse tabHttpResponse;
        try {
            // No header map is passed here, unlike the two mobile calls, which send a User-Agent.
            tabHttpResponse = TabHttpRequest.post(TabHttpRequest.buildURL(url, m_httpParamslist), null, httpEntity);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            // A transport or URL failure returns null rather than a map, so the caller gets no
            // status code at all.
            return null;
        }

        try {
            // If reading the status line throws, the caught exception leaves responseMap empty,
            // and the empty map is still returned.
            responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());
        } catch (Exception e) {
            //did not parse the correct object, test case will need to handle this based on its expectations
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
    }

}

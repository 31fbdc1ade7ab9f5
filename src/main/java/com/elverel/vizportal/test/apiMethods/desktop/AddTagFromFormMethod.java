/*
 * Posts a tag-adding form for one view, naming the workbook and view both in the URL path and in
 * the form's hash field. Four inputs get placeholder defaults. The authenticity token falls back
 * to the value held under the global key for that name. Only the status code is captured, and
 * default verification expects 200.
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
public class AddTagFromFormMethod extends VerifiableDesktopApiMethodBase
{

    @Override
    protected void addRequiredCallParameters()
    {
        // Each of the four inputs is set to "DEFAULT_VALUE" only when the test case did not supply
        // it, so supplied values are never overwritten.
        m_inputParams.putIfAbsent( StringConstants.workbookName, "DEFAULT_VALUE" );
        m_inputParams.putIfAbsent( StringConstants.viewName, "DEFAULT_VALUE" );
        m_inputParams.putIfAbsent( StringConstants.tagName, "DEFAULT_VALUE" );
        m_inputParams.putIfAbsent( StringConstants.authenticity_token, "DEFAULT_VALUE" );
    }

    @Override
    protected Map<String, Object> runit()
    {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        // url parameter
        String workbookName = m_inputParams.get( StringConstants.workbookName, "" );
        String viewName = m_inputParams.get( StringConstants.viewName, "" );

        String tagName = m_inputParams.get( StringConstants.tagName, "" );
        // Unlike the other inputs, a missing token does not default to an empty string. It falls
        // back to the value held under StringConstants.globalKey(authenticity_token).
        String authenkey = m_inputParams.get( StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));

        // The workbook and view names go into the path as given, with no encoding, while the body
        // encodes them. A name containing "/" therefore adds an extra path segment here.
        String url = String.format("/add_tag_from_form/views/%s/%s", workbookName, viewName);
        url = createMethodUrlString(url, false);

        //form body
        String params = String.format("NewTag=%s&authenticity_token=%s&hash=%s/%s&_=", URLEncoder.encode(tagName, StandardCharsets.UTF_8), URLEncoder.encode(authenkey, StandardCharsets.UTF_8), URLEncoder.encode(workbookName, StandardCharsets.UTF_8), URLEncoder.encode(viewName, StandardCharsets.UTF_8));
        // The body fields are URL-encoded, so a tag containing "&" or "=" stays within its own
        // field. Tag t1, key k, workbook wb and view v give
        // "NewTag=t1&authenticity_token=k&hash=wb/v&_=".
        HttpEntity httpEntity = null;
        // After URLEncoder the body is pure ASCII, and a space in a tag becomes "+". For example,
        // "my tag" is sent as "NewTag=my+tag", so the charset declared by the form content type
        // does not change any bytes.
        httpEntity = new StringEntity(params, ContentType.APPLICATION_FORM_URLENCODED);

        TabHttpResponse tabHttpResponse = null;
        try
        {
            // m_httpParamslist is folded into the URL's query string by buildURL, and the form
            // goes in the POST body. No extra headers are passed.
            tabHttpResponse = TabHttpRequest.post(TabHttpRequest.buildURL(url, m_httpParamslist), null, httpEntity);
        }
        catch (IOException | URISyntaxException e)
        {
            s_logger.error( e.toString() );
            // A transport or URI failure returns null, so no response code is recorded.
            return null;
        }

        try
        {
            responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());

        }
        catch (Exception e)
        {
            // Unlike the other methods, this handler does not log the exception itself, only the
            // informational line.
            s_logger.info( "Failed to extract all expected values from response. This might be expected based on test case" );
        }

        return responseMap;

    }

    @Override
    protected void defaultVerification()
    {

        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
    }
}

/*
 * Stars or unstars an object in the favorites list by posting a form body whose field name is
 * built from the object type and id, and sends the configured User-Agent with it. Inputs get
 * placeholders first; runit then posts and records only the status code. The verification methods
 * work on that single entry, with 200 as the default expectation.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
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

//updates the favorites list
public class UpdateFavoritesMobileMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected void addRequiredCallParameters() {
        // Placeholders fill only the keys the test case did not supply; supplied values are left
        // untouched.
        m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.object, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.flag, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();

        Map<String, String> headers = new HashMap<String, String>();
        // The User-Agent value is read from the shared VizportalApiLibConfig instance on each
        // call.
        headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());

        String url = createMethodUrlString("/update_favs/favorites", true);

        String id = m_inputParams.get(StringConstants.id, "");
        String object = m_inputParams.get(StringConstants.object, "");
        String flag = m_inputParams.get(StringConstants.flag, "");
        String authenkey = m_inputParams.get(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));

        //form body; the trailing _ parameter is sent empty
        String params = String.format("star_%s_%s=%s&authenticity_token=%s&_=", object, id, flag, URLEncoder.encode(authenkey, StandardCharsets.UTF_8));

        HttpEntity httpEntity = null;

        // Only the token is URL-encoded; object, id and flag go in as given, so object view, id 12
        // and flag true give star_view_12=true as the first field.
        httpEntity = new StringEntity(params, ContentType.APPLICATION_FORM_URLENCODED);

        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.post(TabHttpRequest.buildURL(url, m_httpParamslist), headers, httpEntity);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            // On a transport or URL failure the method returns null instead of a map.
            return null;
        }

        try {
            // A failure while reading the status line is logged and leaves the returned map empty.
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

package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.junit.Assert;

/**
 * Fetches a thumbnail from a URL given in the inputs rather than calling a named API method, so
 * getMethodName returns an empty string.
 */
public class GetThumbnailMethod extends WebClientAPIMethodBase
{
    @Override
    public String getMethodName()
    {
        return "";
    }

    @Override
    protected void addRequiredCallParameters()
    {
    }

    @Override
    protected Map<String, Object> runit()
    {
        Map<String, Object> responseMap = new HashMap<String, Object>();
        
        // Thumbnail URL taken from the input parameters
        String url = m_inputParams.get(StringConstants.thumbnailUrl, "UrlNotSpecified");
        
        // Send request directly to the thumbnail URL rather than through getResponse().
        TabHttpResponse tabHttpResponse = getResponseFromRestApi(url);

        // Parse response.
        //   Remember: check to make sure status code returned is not 401...if the request returned an invalid
        //   permission error, subsequent read of response text fails.
        //   Note: The body is stored as the hex encoding of its Base64-encoded raw bytes.
        int responseCode = 0;
        try {
            responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            if (responseCode != 401) {
                byte[] body = tabHttpResponse.getByteArrayOutputStream().toByteArray();
                // The result is stored as the hex of the Base64 text. For example, body "AB" gives
                // Base64 "QUI=", which is stored as "5155493d".
                byte[] thumbnail = Base64.encodeBase64(body);
                String thumbnailStr = Hex.encodeHexString(thumbnail);
                responseMap.put(StringConstants.thumbnail, thumbnailStr);
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract response code This might be expected based on test case");
        }
        return responseMap;
    }

    /**
     * Returns null when the request throws IOException or URISyntaxException. runit then fails on
     * the null, its catch logs it, and the returned map is empty with no responseCode key.
     */
    private TabHttpResponse getResponseFromRestApi(String url) {
        // Create method url
        String methodUrlString = createRestMethodUrlStringWithoutSitePrefix(url);
        s_logger.info("Get: " + methodUrlString);
        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.get(methodUrlString, null);
            s_logger.info("Response: " + tabHttpResponse.getResponse().getStatusLine().getStatusCode());
            return tabHttpResponse;
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }
    }

    @Override
    protected void defaultVerification()
    {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification()
    {
        // Unlike the other calls there is no errors check. Only the status code and the thumbnail
        // string are compared, and only when listed.
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.thumbnail);
    }
}

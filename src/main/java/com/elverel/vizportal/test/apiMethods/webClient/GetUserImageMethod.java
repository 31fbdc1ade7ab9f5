/*
 * Fetches a user image from the URL in the test case's imageUrl input and records the status code
 * and the body as text. runit calls the private helper getResponseFromRestApi, which issues a
 * plain GET; runit then encodes the raw bytes as Base64 and that Base64 as hex. Verification looks
 * only at the status code.
 */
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
 * JUnit wrapper for the getUserImage method
 */
public class GetUserImageMethod extends WebClientAPIMethodBase {

    @Override
    public String getMethodName() {
        return "getUserImage";
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
    }

    @Override
    protected Map<String, Object> runit()
    {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        String imageUrl = m_inputParams.get(StringConstants.imageUrl);

        // A failed request comes back as null; the status read below then throws, the catch
        // swallows the exception, and the empty map fails defaultVerification's 200 check.
        TabHttpResponse tabHttpResponse = getResponseFromRestApi(imageUrl);

        int responseCode = 0;
        try {
            // Get response code
            responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            if (responseCode == 401) {
                return responseMap;
            }

            // Read body
            byte[] body = tabHttpResponse.getByteArrayOutputStream().toByteArray();

            // Encode body
            byte[] userImage = Base64.encodeBase64(body);
            // The hex is taken of the Base64 text, so a one-byte body 0x01 becomes Base64 "AQ=="
            // and then "41513d3d", which gives 8 hex characters for each started group of 3 body
            // bytes.
            String userImageString = Hex.encodeHexString(userImage);
            responseMap.put(StringConstants.userImage, userImageString);

        } catch (Exception e) {
            // Failed to read json body. This might be intended.
            s_logger.info("Failed to extract response code This might be expected based on test case");
        }
        return responseMap;
    }

    private TabHttpResponse getResponseFromRestApi(String url)
    {
        // The URL is built without the site prefix; IO and URI errors are logged rather than
        // thrown, and the method then returns null.
        String methodUrlString = createRestMethodUrlStringWithoutSitePrefix(url);
        TabHttpResponse tabHttpResponse = null;
        s_logger.info("Get: " + methodUrlString);
        try {
            tabHttpResponse = TabHttpRequest.get(methodUrlString, null);
            s_logger.info("Response: " + tabHttpResponse.getResponse().getStatusLine().getStatusCode());
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
        }
        return tabHttpResponse;
    }

}

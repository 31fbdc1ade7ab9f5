/*
 * Lists stored OAuth credentials from /keychains/oauth_credentials and flattens the XML answer
 * into a map keyed by group index. runit sends a GET with an empty p parameter and records the
 * status code. Unless the code is 401, it also stores the XML, the DOM, the group count and each
 * group's dbclass and username. defaultVerification requires a 200 and both fields for every
 * group, while customVerification passes the count and per-group keys to verifyValueIfNeeded.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.w3c.dom.Document;

//@formatter:off
/*****************
*
* Example yaml test case for list oauth credentials:
* name: example_test_case_for_list_oauth_credentials
  description: this is the simple basic test case for list oauth_credentials
  listOAuthCredentialsCall:
      verify:
          groupCount: 1
          0.groupName: google_drive_d6367efe
          0.username: null
      Response: 200
      RequireSuccessCodeToVerify: true
*
****************/
//@formatter:on

public class ListOAuthCredentialsMethod extends VerifiableDesktopApiMethodBase {

    /**
     * Needs no extra input parameters, unlike the other list calls that register placeholders.
     */
    @Override
    protected void addRequiredCallParameters() {
        // no op
    }

    @Override
    protected Map<String, Object> runit() {

        HashMap<String, Object> responseMap = new HashMap<>();
        String url = createMethodUrlString("/keychains/oauth_credentials", true);
        // The p pair is sent with an empty value; this call adds no format or language pairs and
        // does not wait before requesting.
        addPairToHttpParamsList(StringConstants.p, "");

        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        } catch (IOException | URISyntaxException e) {
            // On a transport or URI failure the map is discarded and null is returned.
            s_logger.error(e.toString());
            return null;
        }

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // a 401 response is not parsed
            if (responseCode != 401) {
                // process result

                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                responseMap.put(StringConstants.xmlDoc, xmlDoc);

                // extract count
                String count = XmlHelper.evaluateXPathExpr(xmlDoc, "count(credentials/group)");
                // Stored as the String from XPath count(), which both verification methods cast
                // back before parsing.
                responseMap.put(StringConstants.groupCount, count);

                int countInt = Integer.parseInt(count);
                // extract other list values
                for (int i = 0; i < countInt; i++) {
                    // For i = 0 the XPath is credentials/group[1]/, since XPath positions start at
                    // 1 while key prefixes start at 0.
                    String xPathPrefix = "credentials/group[" + Integer.toString(i + 1) + "]/";
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    // The group name is the dbclass attribute of the group element, not a child
                    // element.
                    responseMap.put(keyNamePrefix + StringConstants.groupName,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "@dbclass"));
                    responseMap.put(keyNamePrefix + StringConstants.username,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "username"));
                }
            }
        } catch (Exception e) {
            // Parsing failures are logged at info and swallowed; keys stored before the failure
            // remain in the returned map.
            s_logger.info("Failed to extract all expected values from response. "
                + "This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        verifyValueIsInt(StringConstants.groupCount);
        int countGPInt = Integer.parseInt((String) m_response.get(StringConstants.groupCount));
        for (int i = 0; i < countGPInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.groupName);
            verifyValueExists(keyNamePrefix + StringConstants.username);
        }
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.groupCount);
        // Per-group checks run only when the verify params include groupCount, and they loop over
        // the count the server returned.
        if (m_verifyParams.containsKey(StringConstants.groupCount)) {
            int countDSInt = Integer.parseInt((String) m_response.get(StringConstants.groupCount));

            for (int i = 0; i < countDSInt; i++) {
                String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                verifyValueIfNeeded(keyNamePrefix + StringConstants.groupName);
                verifyValueIfNeeded(keyNamePrefix + StringConstants.username);
            }
        }
    }

}

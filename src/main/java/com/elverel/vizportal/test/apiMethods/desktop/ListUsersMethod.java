/*
 * Lists users by requesting /by_publisher/workbooks.xml and reading the users/user elements of the
 * XML answer into a map keyed by user index. runit adds xml format and English, waits via
 * waitForSolr, and records the status code. Unless the code is 401, it also stores the XML, the
 * DOM, a count and each user's name and id. defaultVerification requires a 200 and both fields for
 * every user, while customVerification checks users against the test case through
 * verifyListIgnoreOrder.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.VerifiableHttpAPIWrapperMethodBase;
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
* Example yaml test case for list users:
* name: example_test_case_for_list_users
  description: this is the simple basic test case for list users
  listUsersCall:
      verify:
          count: 3
          0.userId: 5ffd7733-68da-4308-a542-7b36a98ec7db
          1.userId: 77d8c7ac-6bc0-4274-9057-821c99f808dc
          1.username: placeholder-username
          2.userId: 705117c3-1f6c-416a-bd28-c6c9772caae7
      Response: 200
      RequireSuccessCodeToVerify: true
  
****************/
//@formatter:on

public class ListUsersMethod extends VerifiableDesktopApiMethodBase {

    /**
     * Puts a placeholder format input only when the test case supplied none.
     */
    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {

        HashMap<String, Object> responseMap = new HashMap<>();

        String url = createMethodUrlString("/by_publisher/workbooks.xml", true);
        addPairToHttpParamsList(StringConstants.format, "xml");
        addPairToHttpParamsList(StringConstants.language, "en");
        waitForSolr();

        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            // A failed request yields null instead of a map.
            return null;
        }

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();

            responseMap.put(StringConstants.responseCode, responseCode);
            if (responseCode != 401) {
                // process result

                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                responseMap.put(StringConstants.xmlDoc, xmlDoc);

                String count = XmlHelper.evaluateXPathExpr(xmlDoc, "count(users/user)");
                // Stored under the literal key count, which customVerification also tests by
                // literal string; defaultVerification reads it through StringConstants.count.
                responseMap.put("count", count);

                int countInt = Integer.parseInt(count);
                for (int i = 0; i < countInt; i++) {
                    // For i = 1 the XPath is users/user[2]/ and the key prefix starts with 1, the
                    // shape of 1.userId in the example above.
                    String xPathPrefix = "users/user[" + Integer.toString(i + 1) + "]/";
                    String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
                    responseMap.put(keyNamePrefix + StringConstants.username,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "name"));
                    responseMap.put(keyNamePrefix + StringConstants.userId,
                            XmlHelper.evaluateXPathExpr(xmlDoc, xPathPrefix + "id"));
                }
            }
        } catch (Exception e) {
            // Parse failures are logged at info and swallowed; keys already stored stay in the
            // returned map.
            s_logger.info("Failed to extract all expected values from response. "
                + "This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        verifyValueIsInt(StringConstants.count);
        // Casts the count back from the String runit stored before parsing it.
        int countWBInt = Integer.parseInt((String) m_response.get(StringConstants.count));
        for (int i = 0; i < countWBInt; i++) {
            String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;
            verifyValueExists(keyNamePrefix + StringConstants.username);
            verifyValueExists(keyNamePrefix + StringConstants.userId);
        }
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.count);
        if (m_verifyParams.containsKey("count")) {
            int countInt = Integer.parseInt((String) m_response.get(StringConstants.count));
            // Hands verifyListIgnoreOrder the returned count and the username key; for each pair
            // of prefixes it passes in, the callback compares userId under the response prefix
            // with userId under the verify prefix.
            verifyListIgnoreOrder(countInt, StringConstants.username,
                new VerifiableHttpAPIWrapperMethodBase.IVerifyListElements() {

                    @Override
                    public void verifyValues(String responseKeyPrefix, String verifyKeyPrefix) {
                        verifyValueIfNeeded(responseKeyPrefix + StringConstants.userId,
                            verifyKeyPrefix + StringConstants.userId);
                    }

                });
        }
    }

}

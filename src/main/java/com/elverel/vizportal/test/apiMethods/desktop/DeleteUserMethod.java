/*
 * Deletes a system user by posting a multipart body, built by UsersCsvHelper from the input
 * parameters, to the user delete-upload endpoint. The token, reason, transaction flag and format
 * travel as HTTP parameters. It records the status code and the raw and parsed XML, and copies the
 * username and password from the input into the result. Default verification expects status 200,
 * an error/details element, and an error/message element containing "Deleted".
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.UsersCsvHelper;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.content.ContentBody;
import org.junit.Assert;
import org.w3c.dom.Document;

public class DeleteUserMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.reason, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.with_transaction, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
        // Unlike the other keys, the username is seeded with null rather than a placeholder, so a
        // test case that omits it reaches the null check in runit.
        m_inputParams.putIfAbsent(StringConstants.username, null);
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String,Object> responseMap = new HashMap<>();
        String userName = m_inputParams.get(StringConstants.username);

        // A missing username ends the call with null before any request is built.
        if (userName == null) {
            s_logger.error("Username not provided in DeleteUser call.");
            return null;
        }
        String url = createMethodUrlString("/upload_delete/system_users", true);

        // All four HTTP parameters use fixed values rather than the seeded input entries: the
        // token from its global key, reason "import", with_transaction "true" and format "xml".
        addPairToHttpParamsList(StringConstants.authenticity_token,        StringConstants.globalKey(StringConstants.authenticity_token));
        addPairToHttpParamsList(StringConstants.reason,  "import");
        addPairToHttpParamsList(StringConstants.with_transaction,    "true");
        addPairToHttpParamsList(StringConstants.format,  "xml");

        Map<String, ContentBody> bodyParts = UsersCsvHelper.createPostBodyParts(m_inputParams);
        // A null result from the helper also ends the call with null, and no request is sent.
        if (bodyParts == null) {
            return null;
        }

        TabHttpResponse tabHttpResponse;
        try {
            // This postMultipart overload takes no charset argument, unlike the site and data
            // source deletes.
            tabHttpResponse = TabHttpRequest.postMultipart(
                                                url,
                                                m_httpParamslist,
                                                null,
                                                bodyParts);
        }
        catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        try {
            responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());

            String xml = tabHttpResponse.getContent();
            responseMap.put(StringConstants.xml, xml);

            // If parsing throws, the code and XML already stored stay in the map and the failure
            // is logged below.
            Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
            responseMap.put(StringConstants.xmlDoc, xmlDoc);

            // The username and password are copied from the input, not read from the reply.
            responseMap.put(StringConstants.username, userName);
            responseMap.put(StringConstants.password, m_inputParams.get(StringConstants.password));
        }
        catch (Exception e) {
            // exception expected to this is not an error in the call
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
        // verifyXPathValueExists returns the element text, and the case-sensitive check below
        // requires it to contain "Deleted" even though it sits under the error element.
        String message = verifyXPathValueExists("error/message");
        verifyXPathValueExists("error/details");
        Assert.assertTrue(message.contains("Deleted"));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        // Each XPath value is compared only when the test case gives an expected value under the
        // matching key.
        verifyXPathValueIfNeeded("error/message", StringConstants.errorMessage);
        verifyXPathValueIfNeeded("error/details", StringConstants.errorDetails);
    }
}

/*
 * Fetches the server's public key as XML. runit stores the status code, the raw body, the parsed
 * document and the texts of the key name, modulus and exponent elements in the response map.
 * defaultVerification expects status 200, a key name of public_key and a present modulus and
 * exponent, while customVerification compares only the values a test case supplies.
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

import javax.xml.parsers.ParserConfigurationException;

import org.junit.Assert;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class GetPublicKeyMethod extends VerifiableDesktopApiMethodBase {   
    
    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        Assert.assertEquals("public_key", m_response.get(StringConstants.keyName));
        verifyValueExists(StringConstants.modulus);
        verifyValueExists(StringConstants.exponent);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.keyName);
        verifyValueIfNeeded(StringConstants.modulus);
        verifyValueIfNeeded(StringConstants.exponent);
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        String url =  createMethodUrlString("/auth/pubkey.xml", true);
        TabHttpResponse tabHttpResponse;
        try {
            // A plain GET carrying no parameters list or headers.
            tabHttpResponse = TabHttpRequest.get(url);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }
        // The status and body are read outside any try block, so an exception here leaves runit
        // instead of being logged.
        responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());
        String xml = tabHttpResponse.getContent();
        responseMap.put(StringConstants.xml, xml);
        Document xmlDoc;
        try {
            // A body that fails to parse leaves xmlDoc null; the null is still stored and the
            // three key fields are skipped, so verification finds them missing.
            xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Any failures captured in expected value verification
            xmlDoc = null;
        }
        responseMap.put(StringConstants.xmlDoc, xmlDoc);
        if (xmlDoc != null) {
            // Each constant serves as both the element name searched in the document and the
            // response key it is stored under.
            responseMap.put(StringConstants.keyName, XmlHelper.getElementText(xmlDoc, StringConstants.keyName));
            responseMap.put(StringConstants.modulus, XmlHelper.getElementText(xmlDoc, StringConstants.modulus));
            responseMap.put(StringConstants.exponent, XmlHelper.getElementText(xmlDoc, StringConstants.exponent));
        }
        return responseMap;
    }

}

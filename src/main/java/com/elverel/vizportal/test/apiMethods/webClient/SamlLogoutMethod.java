/*
 * Requests the SAML logout page and, on a 200 reply, reads the error text, the form action and the
 * form input value out of the page into the result map. The constructor builds the URL once from
 * the static path. runit performs a GET on it and stores the status and body, and
 * parseResponseHtml treats the body as XML and pulls out three values with XPath.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.apiMethods.common.HttpAPIWrapperMethodBase;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class SamlLogoutMethod extends HttpAPIWrapperMethodBase {

    private final String m_methodUrl;

    public static final String URL = "/wg/saml/logout/index.html";

    public SamlLogoutMethod() {
        super();
        this.m_methodUrl = createMethodUrlStringWithoutSitePrefix(URL);
    }

    @Override
    protected Map<String, Object> runit() {
        TabHttpResponse response;
        try {
            // Any failure of the request is rethrown unchecked, so the test stops instead of
            // getting a map with no status.
            response = TabHttpRequest.get(m_methodUrl);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        Map<String, Object> result = new HashMap<>();
        int httpCode = response.getResponseCodeInt();
        result.put("responseCode", httpCode);
        result.put("html", response.getContent());
        // Only a 200 body is parsed; other codes leave just responseCode and html in the map.
        if (httpCode == 200) {
            parseResponseHtml(result, response.getContent());
        }

        return result;
    }

    private void parseResponseHtml(Map<String, Object> result, String html) {
        XPathFactory xpathFactory = XPathFactory.newInstance();
        XPath xpath = xpathFactory.newXPath();
        try {
            DocumentBuilderFactory xmlDocFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs from the response
            xmlDocFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlDocFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlDocFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            xmlDocFactory.setExpandEntityReferences(false);
            DocumentBuilder xmlDocBuilder = xmlDocFactory.newDocumentBuilder();

            // The page must be well-formed XML; a parse failure ends up wrapped in the
            // RuntimeException below.
            Document xmlDoc = xmlDocBuilder.parse(new InputSource(new StringReader(html)));

            // Each path is relative to the document root, and evaluate returns the string value of
            // the first match, or an empty string when nothing matches, so a missing node does not
            // raise an error.
            String errorDetails = xpath.compile("html/body/strong").evaluate(xmlDoc);
            result.put(StringConstants.errorDetails, errorDetails);

            String idpSloUrl = xpath.compile("html/body/form/@action").evaluate(xmlDoc);
            result.put(StringConstants.idpSloUrl, idpSloUrl);

            String samlRequest = xpath.compile("html/body/form/div/input/@value").evaluate(xmlDoc);
            result.put(StringConstants.samlRequest, samlRequest);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}

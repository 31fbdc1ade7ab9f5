// Replacement for the maker's outside test library, which is not available here:
// small XML helpers shared by the REST API classes.
package com.elverel.test.server.serverRestApi;

import com.elverel.test.restapi.TabRestException;
import com.elverel.test.server.utils.TabHttpResponse;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

final class RestXml {

    private RestXml() {
    }

    static void checkStatus(TabHttpResponse response, String what) throws TabRestException {
        int status = response.getResponse().getStatusLine().getStatusCode();
        if (status < 200 || status >= 300) {
            throw new TabRestException(String.format("REST API %s failed with status %d: %s", what, status, response.getContent()));
        }
    }

    static Document parse(String xml) throws SAXException, IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** First element with this name, whatever its namespace prefix. */
    static Element findElement(Document document, String name) {
        NodeList all = document.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element element = (Element) all.item(i);
            if (localName(element.getTagName()).equals(name)) {
                return element;
            }
        }
        return null;
    }

    static String localName(String qualifiedName) {
        return qualifiedName.substring(qualifiedName.indexOf(':') + 1);
    }

    static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}

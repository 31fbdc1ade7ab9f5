/*
 * Fetches /recents/tags.xml with a GET and reduces the reply to a comma-separated string of tag
 * texts under the tags key. It also keeps the raw XML and the parsed document. A 401 reply stores
 * only the status code. Default verification requires status 200 and a tags value.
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RecentTagsMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();

        String url = createMethodUrlString("/recents/tags.xml", true);
        addPairToHttpParamsList(StringConstants.language, "en");

        TabHttpResponse tabHttpResponse = null;
        try {
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        try {
            // extract the response code
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            if(responseCode != 401) {
                // extract the xml content
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);

                // extract the xml document
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                responseMap.put(StringConstants.xmlDoc, xmlDoc);

                // extract the comma separated tags
                NodeList tagNodes = XmlHelper.evaluateXPathExprToNodes(xmlDoc, "tags/*");
                StringBuilder tags = new StringBuilder();
                for(int i = 0; i < tagNodes.getLength(); i++) {
                    Node node = tagNodes.item(i);
                    if (node instanceof Element) {
                        Element tagElement = (Element) node;
                        if (tagElement.getTagName().compareTo(StringConstants.tag) == 0) {
                            // Takes the text of each tag element's first child. An empty tag
                            // element has no first child and throws here, and the catch then
                            // leaves the map without a tags key.
                            tags.append(tagElement.getFirstChild().getTextContent());
                            // The separator depends on the node's position among all selected
                            // children. For example, two tag children "a" and "b" give "a,b".
                            if (i < tagNodes.getLength() - 1) {
                                tags.append(",");
                            }
                        }
                    }
                }
                responseMap.put(StringConstants.tags, tags.toString());
            }
        } catch (Exception e) {
            // The exception is logged at info level only, and whatever keys were already stored
            // are returned.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        verifyValueExists(StringConstants.tags);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.tags);
    }
}

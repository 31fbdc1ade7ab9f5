/*
 * Fetches a thumbnail for a workbook or a single view over HTTP and gathers the status code, raw
 * body, parsed XML and a thumbnail value into a map for verification. runit builds the path from
 * the workbookName, viewName, preview and embed inputs, adds a language parameter and sends a GET
 * with the configured User-Agent. defaultVerification expects a 200 status in m_response, and
 * customVerification checks the code, the thumbnail and an XPath value where the test case asks
 * for them.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.VizportalApiLibConfig;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

public class ThumbnailMobileMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected void addRequiredCallParameters() {
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());
        String url = "/thumb";
        String workbookName = m_inputParams.get("workbookName", "");
        String viewName = m_inputParams.get("viewName", "");
        String previewFlag = m_inputParams.get("preview", "");
        String embedFlag = m_inputParams.get("embed", "");
        String paramStr = "";
        // The embed flag is appended only when preview is set, because only preview supplies the
        // leading '?' of the query string.
        if (StringUtils.isNotEmpty(previewFlag)) {
            paramStr = "?:" + StringConstants.preview + "=" + previewFlag;
            if (StringUtils.isNotEmpty(embedFlag)) {
                paramStr += "&:" + StringConstants.embed + "=" + embedFlag;
            }
        }

        // With workbookName "Sales", viewName "Map" and no flags the path is
        // "/thumb/views/Sales/Map"; with an empty viewName it becomes "/thumb/workbooks/Sales".
        if (StringUtils.isNotEmpty(viewName)) {
            url = createMethodUrlString(String.format("%s/%s/%s/%s%s", url, "views", workbookName, viewName, paramStr), true);
        } else {
            url = createMethodUrlString(String.format("%s/%s/%s%s", url, "workbooks", workbookName, paramStr), true);
        }

        addPairToHttpParamsList(StringConstants.language, "en");
        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.get(url,
                    m_httpParamslist, headers);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // A 401 response keeps only the response code; the body is neither read nor parsed.
            if (responseCode != 401) {
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);

                // A response that does not parse as XML is stored as the hex string of its Base64 encoding.
                try {
                    Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                    responseMap.put(StringConstants.xmlDoc, xmlDoc);
                    // For an XML body, the thumbnail value is the class attribute of the root div
                    // element.
                    responseMap.put(StringConstants.thumbnail, XmlHelper.evaluateXPathExpr(xmlDoc, "div/@class"));

                } catch (SAXParseException e) {
                    byte[] thumbnail = Base64.encodeBase64(tabHttpResponse.getByteArrayOutputStream().toByteArray());
                    String thumbnailStr = Hex.encodeHexString(thumbnail);
                    responseMap.put(StringConstants.thumbnail, thumbnailStr);
                }
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // The code is stored as a boxed Integer, so it equals the autoboxed 200; a missing code
        // fails the assertion.
        Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.thumbnail);
        verifyXPathValueIfNeeded("empty", StringConstants.empty);
    }
}

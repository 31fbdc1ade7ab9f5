/*
 * Fetches a thumbnail for a view when a view name is given, otherwise for a workbook, and stores a
 * comparable form of the reply. runit builds the path from workbookName and viewName, sends a GET
 * and, for any non-401 reply, first tries to parse the body as XML and stores the root div's class
 * attribute. If that parse fails with a SAXParseException, it stores the raw body bytes as the hex
 * text of their Base64 encoding instead. customVerification compares the status, that thumbnail
 * value and an XPath value against the test case.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.junit.Assert;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

/**
 * Retrieves a thumbnail for a workbook or view.
 */
public class ThumbnailLocalUnkMethod extends VerifiableDesktopApiMethodBase
{
    @Override
    protected void addRequiredCallParameters() {
        //this function intentionally left blank
    }

    @Override
    protected Map<String, Object> runit()
    {
        Map<String, Object> responseMap = new HashMap<String, Object>();

        addPairToHttpParamsList(StringConstants.language, "en");

        String url = "/thumb";
        // Both names default to empty, and an empty viewName selects the workbook path. For
        // example, workbookName "Sales" with viewName "Map" gives /thumb/views/Sales/Map, while an
        // empty viewName gives /thumb/workbooks/Sales.
        String workbookName = m_inputParams.get("workbookName", "");
        String viewName = m_inputParams.get("viewName", "");

        if (StringUtils.isNotEmpty(viewName)) {
            url = createMethodUrlString(String.format("%s/%s/%s/%s", url, "views", workbookName, viewName), true);
        } else {
            url = createMethodUrlString(String.format("%s/%s/%s", url, "workbooks", workbookName), true);
        }

        TabHttpResponse tabHttpResponse = null;
        try {
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            if (responseCode != 401) {
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);

                // Non-xml content is stored hex encoded after base64 encoding
                try {
                    // Only a SAXParseException falls through to the binary branch. Any other
                    // exception from parsing or XPath goes to the outer catch and leaves thumbnail
                    // unset.
                    Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                    responseMap.put(StringConstants.xmlDoc, xmlDoc);
                    responseMap.put(StringConstants.thumbnail, XmlHelper.evaluateXPathExpr(xmlDoc, "div/@class"));
                } catch (SAXParseException e) {
                    // The raw body bytes are encoded as Base64, then hex. The stored
                    // value is therefore plain hex text, and the expected value must be prepared
                    // the same way.
                    byte[] thumbnail = Base64.encodeBase64(tabHttpResponse.getByteArrayOutputStream().toByteArray());
                    // For example, body bytes "AB" become Base64 "QUI=", whose bytes 0x51 0x55
                    // 0x49 0x3d give the stored hex string "5155493d".
                    String thumbnailStr = Hex.encodeHexString(thumbnail);
                    responseMap.put(StringConstants.thumbnail, thumbnailStr);
                }
            }
        } catch (Exception e) {
            //Logged at info level because the test case may expect this.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification()
    {
        // By default only the status is checked; the thumbnail value is compared only in
        // customVerification.
        Assert.assertEquals(HttpURLConnection.HTTP_OK, m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.thumbnail);

        verifyXPathValueIfNeeded("empty", StringConstants.empty);
    }
}

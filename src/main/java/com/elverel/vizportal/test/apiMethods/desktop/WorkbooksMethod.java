/*
 * Downloads a workbook by GET from /workbooks/<name>.<format>, sending the configured User-Agent.
 * The reply becomes a map holding the status code and, for a 200, the content type, the content
 * length and the number of view elements in the returned XML. runit builds the request and fills
 * that map, which the verification hooks then read as m_response. defaultVerification demands a
 * 200 with a type and an integer length, while customVerification checks only the keys the test
 * case expects.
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

import org.junit.Assert;
import org.w3c.dom.Document;

public class WorkbooksMethod extends VerifiableDesktopApiMethodBase {

    @Override
    protected void addRequiredCallParameters() {
        // Seeds placeholder entries for the four call parameters without overwriting values a test
        // case already supplied.
        m_inputParams.putIfAbsent(StringConstants.workbookName, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.language, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.noextract, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<String, Object>();
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", VizportalApiLibConfig.getInstance().getUserAgent());
        String workbookName = m_inputParams.get(StringConstants.workbookName,
                StringConstants.globalKey(StringConstants.workbookName));
        // The "xml" fallback applies only when format is absent; any supplied value is used
        // verbatim as the extension, e.g. name "Sales" and format "twbx" give
        // /workbooks/Sales.twbx.
        String format = m_inputParams.get(StringConstants.format, "xml");
        String url = createMethodUrlString(String.format("/workbooks/%s.%s", workbookName, format), true);
        // language=en and noextract=false go into m_httpParamslist, which is sent as query
        // parameters with the GET.
        addPairToHttpParamsList(StringConstants.language, "en");
        addPairToHttpParamsList(StringConstants.noextract, "false");

        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.get(url,
                                                 m_httpParamslist,
                                                 headers);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());

            return null;
        }

        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            if (responseCode == 200) {
                responseMap.put(StringConstants.contentType, tabHttpResponse.getResponse().getEntity().getContentType().getValue());
                // Length is kept as a string so verifyValueIsInt can parse it; an entity of
                // unknown length reports a negative number.
                responseMap.put(StringConstants.contentLength, String.valueOf(tabHttpResponse.getResponse().getEntity().getContentLength()));
                String xml = tabHttpResponse.getContent();
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                // XPath count of view elements under /workbook/views; a body with three such
                // elements yields a count of three.
                String viewCountString = XmlHelper.evaluateXPathExpr(xmlDoc, "count(/workbook/views/view)");
                responseMap.put(StringConstants.viewCount, viewCountString);
            }
        } catch (Exception e) {
            // Any failure here, such as a missing content type or a body that is not XML, keeps
            // whatever keys were already stored, so the status code is still reported.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;

    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        Assert.assertNotNull(m_response.get(StringConstants.contentType));
        verifyValueIsInt(StringConstants.contentLength);
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.contentType);
        verifyValueIfNeeded(StringConstants.viewCount);
        //Do an extra verification for contentLength if responseCode is 200
        //and the format parameter is not xml.
        if (Integer.parseInt(m_response.get(StringConstants.responseCode).toString()) == 200
            && (!m_inputParams.get(StringConstants.format).equals("xml"))) {
            // Only a 200 reply in a format other than xml must have a positive length; e.g. format
            // "twbx" with a recorded length of "0" fails, while an xml reply is not length-checked
            // here.
            Assert.assertTrue("test", Integer.parseInt(m_response.get(StringConstants.contentLength).toString()) > 0);
        }
    }
}

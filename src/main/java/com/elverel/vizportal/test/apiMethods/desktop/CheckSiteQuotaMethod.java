/*
 * Queries the site quota endpoint for either workbooks or datasources, sending size, project id,
 * language and a name taken from global keys. A resourceType input is required. Only a 403 reply
 * is parsed: its XML error code, message, details and request id are stored, along with
 * comma-joined link URLs and link texts. Custom verification checks those error fields only when
 * the expected status is "403".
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

public class CheckSiteQuotaMethod extends VerifiableDesktopApiMethodBase
{

    @Override
    protected void addRequiredCallParameters()
    {

        // These placeholders fill in size, projectId and name only when they are absent.
        // resourceType gets no default and is checked in runit.
        m_inputParams.putIfAbsent( StringConstants.size, "DEFAULT_VALUE" );
        m_inputParams.putIfAbsent( StringConstants.projectId, "DEFAULT_VALUE" );
        m_inputParams.putIfAbsent( StringConstants.name, "DEFAULT_VALUE" );
    }

    @Override
    protected void defaultVerification()
    {

        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);

        // The comparison is with the string "403", so an expected code stored in another form
        // skips the error-field checks.
        if ("403".equals(m_verifyParams.get(StringConstants.responseCode)))
        {
            verifyValueIfNeeded(StringConstants.errorCode);
            verifyValueIfNeeded(StringConstants.linkTexts);
            verifyValueIfNeeded(StringConstants.linkUrls);

            // Message, details and request id are checked only for presence, never for an expected
            // value.
            verifyValueExists(StringConstants.errorMessage);
            verifyValueExists(StringConstants.errorDetails);
            verifyValueExists(StringConstants.requestid);
        }

    }

    @Override
    protected Map<String, Object> runit()
    {

        addPairToHttpParamsList(StringConstants.size, StringConstants.globalKey(StringConstants.size));
        addPairToHttpParamsList(StringConstants.projectId, StringConstants.project, StringConstants.globalKey(StringConstants.projectId));
        addPairToHttpParamsList(StringConstants.language, "en");

        // The check is case-sensitive and runs before any request is sent: null, "Workbook" or
        // "view" all throw IllegalArgumentException.
        String resourceType = m_inputParams.get( StringConstants.resourceType );
        if (resourceType == null
                || !("datasource".equals(resourceType) || "workbook".equals(resourceType)))
        {
            throw new IllegalArgumentException("Please specify resourceType: \"workbook\" or \"datasource\"");
        }

        if ("datasource".equals(resourceType))
        {
            // The name parameter comes from the global key matching the resource type:
            // datasourceName for datasources and workbookName for workbooks.
            addPairToHttpParamsList(StringConstants.name, StringConstants.globalKey(StringConstants.datasourceName));
        }
        else
        {
            addPairToHttpParamsList(StringConstants.name, StringConstants.globalKey(StringConstants.workbookName));
        }

        // The path is pluralised by appending "s", so "datasource" becomes
        // "/check_site_quota/datasources".
        String url = createMethodUrlString( "/check_site_quota/" + resourceType + "s", true);

        TabHttpResponse tabHttpResponse;
        try
        {
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        }
        catch (IOException | URISyntaxException e)
        {
            s_logger.error( e.toString() );
            return null;
        }

        Map<String, Object> responseMap = new HashMap<String, Object>();
        try
        {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);

            // Any status other than 403 leaves the map holding only responseCode.
            if (responseCode == 403)
            {
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                responseMap.put(StringConstants.xmlDoc, xmlDoc);

                // These relative paths are evaluated from the document node, so they match only
                // when the root element is named error.
                responseMap.put(StringConstants.errorCode, XmlHelper.evaluateXPathExpr(xmlDoc, "error/code"));
                responseMap.put(StringConstants.errorMessage, XmlHelper.evaluateXPathExpr(xmlDoc, "error/message"));
                responseMap.put(StringConstants.errorDetails, XmlHelper.evaluateXPathExpr(xmlDoc, "error/details"));
                responseMap.put(StringConstants.requestid, XmlHelper.evaluateXPathExpr(xmlDoc, "error/requestid"));

                // "//links/link" matches link elements at any depth, not only under error.
                NodeList linkUrlNodes = XmlHelper.evaluateXPathExprToNodes(xmlDoc, "//links/link");
                StringBuilder linkUrls = new StringBuilder();
                StringBuilder linkTexts = new StringBuilder();
                // The URLs and texts are built in step, so the n-th entry of each belongs to the
                // same link. Two links (u1, "A") and (u2, "B") give "u1,u2" and "A,B".
                for (int i = 0; i < linkUrlNodes.getLength(); i++)
                {
                    Node node = linkUrlNodes.item(i);

                    if (node instanceof Element)
                    {
                        Element element = (Element) node;
                        String elementText = element.getTextContent();
                        // A link without a url attribute contributes an empty string, because DOM
                        // getAttribute returns "" for an absent attribute.
                        String elementUrl = element.getAttribute("url");

                        if (i != 0) {
                            linkUrls.append(",");
                            linkTexts.append(",");
                        }

                        linkUrls.append(elementUrl);
                        linkTexts.append(elementText);
                    }
                }

                responseMap.put(StringConstants.linkUrls, linkUrls.toString());
                responseMap.put(StringConstants.linkTexts, linkTexts.toString());
            }
        }
        catch (Exception e)
        {
            // Parse or XPath failures leave responseCode, plus whatever was stored before the
            // failure, in the returned map.
            s_logger.info( "Failed to extract all expected values from response. This might be expected based on test case" );
        }

        return responseMap;
    }
}

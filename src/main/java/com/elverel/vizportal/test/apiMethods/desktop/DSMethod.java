/*
 * Downloads a datasource by name in a chosen format and records the HTTP metadata, plus the
 * datasource, owner and project fields when the body is XML. runit places the name and format in
 * the URL path and sends one GET. On status 200 it stores the content length, content type and raw
 * body before deciding whether to parse. The verification methods branch on the same format input:
 * they check the parsed fields for xml and the download metadata for other formats.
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

public class DSMethod extends VerifiableDesktopApiMethodBase {
    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));

        // The field checks run only when the format input equals xml; any other value, the
        // placeholder included, leaves just the status assertion.
        if ("xml".equals(m_inputParams.get(StringConstants.format))) {
            verifyValueIsInt(StringConstants.datasourceId);
            verifyValueExists(StringConstants.datasourceName);
            verifyValueIsInt(StringConstants.ownerId);
            verifyValueExists(StringConstants.projectName);
            verifyValueIsInt(StringConstants.projectId);
        }
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyXPathValueIfNeeded("empty", StringConstants.empty);

        // Example: format tds takes this branch and checks only the download metadata, while
        // format xml or no format key checks the parsed fields.
        if (m_inputParams.containsKey(StringConstants.format) && !"xml".equals(m_inputParams.get(StringConstants.format))) {
            verifyValueIfNeeded(StringConstants.contentLength);
            verifyValueIfNeeded(StringConstants.contentType);
        } else {
            verifyValueIfNeeded(StringConstants.datasourceId);
            verifyValueIfNeeded(StringConstants.repositoryUrl);
            verifyValueIfNeeded(StringConstants.size);
            verifyValueIfNeeded(StringConstants.path);
            verifyValueIfNeeded(StringConstants.datasourceName);
            verifyTimeIfNeeded(StringConstants.updatedAt, 13);
            verifyTimeIfNeeded(StringConstants.createdAt, 13);
            verifyValueIfNeeded(StringConstants.ownerId);
            verifyValueIfNeeded(StringConstants.ownerLuid);
            verifyValueIfNeeded(StringConstants.revision);
            verifyValueIfNeeded(StringConstants.projectName);
            verifyValueIfNeeded(StringConstants.projectId);
            verifyTimeIfNeeded(StringConstants.projectCreatedAt, 13);
            verifyTimeIfNeeded(StringConstants.projectUpdatedAt, 13);
            verifyValueIfNeeded(StringConstants.projectOwnerId);
            verifyValueIfNeeded(StringConstants.projectOwnerLuid);
        }
    }

    @Override
    protected Map<String, Object> runit() {
        // Name and format come from the input parameters, with the stored datasource name and xml
        // given as fallback arguments. A null for either aborts before any request is built.
        String datasourceName = m_inputParams.get(StringConstants.name, StringConstants.globalKey(StringConstants.datasourceName));
        String format = m_inputParams.get(StringConstants.format, "xml");

        if (datasourceName == null || format == null) {
            throw new IllegalArgumentException();
        }

        addPairToHttpParamsList(StringConstants.language, "en");

        HashMap<String, Object> responseMap = new HashMap<>();
        // Example: name Sales with format tds requests /datasources/Sales.tds. String.format
        // inserts both values exactly as given.
        String url = createMethodUrlString(String.format("/datasources/%s.%s", datasourceName, format), true);
        TabHttpResponse tabHttpResponse;
        try {
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // Any status other than 200 leaves only the status code in the map.
            if (responseCode == 200) {
                // getContentLength returns a long, so the map holds a Long; the value is negative
                // when the server sent no length.
                responseMap.put(StringConstants.contentLength, tabHttpResponse.getResponse().getEntity().getContentLength());

                // A reply with no Content-Type makes getContentType return null. The resulting
                // exception is caught below, leaving only the code and length.
                String contentType = tabHttpResponse.getResponse().getEntity().getContentType().getValue();
                responseMap.put(StringConstants.contentType, contentType);
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);

                // Only parse the body when it is XML, or a .tds that looks like XML
                boolean binaryFormat = true;
                // Example: application/xml is parsed. A type containing tds is parsed only if the
                // body text starts with < and ends with >, so any other body keeps just its
                // metadata and raw text.
                if (contentType.contains("xml") || (contentType.contains("tds") && xml.startsWith("<") && xml.endsWith(">"))) {
                    binaryFormat = false;
                }

                if (!binaryFormat) {
                    Document xmlDoc;
                    try {
                        // A parse failure is swallowed and stored as a null document. The XPath
                        // lookups below still run on it, and if they throw, the outer catch keeps
                        // the entries already stored.
                        xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                    } catch (ParserConfigurationException | SAXException | IOException e) {
                        xmlDoc = null;
                    }

                    responseMap.put(StringConstants.xmlDoc, xmlDoc);
                    responseMap.put(StringConstants.datasourceId, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/id"));
                    responseMap.put(StringConstants.repositoryUrl, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/repository-url"));
                    responseMap.put(StringConstants.size, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/size"));
                    responseMap.put(StringConstants.path, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/path"));
                    responseMap.put(StringConstants.datasourceName, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/name"));
                    responseMap.put(StringConstants.updatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/updated-at"));
                    responseMap.put(StringConstants.createdAt, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/created-at"));
                    responseMap.put(StringConstants.ownerId, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/owner/id"));
                    responseMap.put(StringConstants.ownerLuid, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/owner/luid"));
                    responseMap.put(StringConstants.revision, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/revision"));
                    responseMap.put(StringConstants.projectName, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/project/name"));
                    responseMap.put(StringConstants.projectId, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/project/id"));
                    responseMap.put(StringConstants.projectCreatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/project/created-at"));
                    responseMap.put(StringConstants.projectUpdatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/project/updated-at"));
                    responseMap.put(StringConstants.projectOwnerId, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/project/owner/id"));
                    responseMap.put(StringConstants.projectOwnerLuid, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/project/owner/luid"));
                }
            }
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }
}

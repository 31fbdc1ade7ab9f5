/*
 * Queries the by-name datasource endpoint and turns its XML reply into a flat map of datasource,
 * owner and project fields for test checks. runit sends one GET with format, language, project id
 * and name parameters, then records the status code. For any status other than 401 it parses the
 * body and reads each field with an XPath under datasource. defaultVerification and
 * customVerification then check the keys that runit stores, reading them through the inherited
 * m_response and verify parameters.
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

public class DSExistsMethod extends VerifiableDesktopApiMethodBase {
    @Override
    protected void addRequiredCallParameters() {
        // Each key gets a placeholder only when the test case did not supply one, so values
        // already present are kept.
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.projectId, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit() {
        HashMap<String, Object> responseMap = new HashMap<>();
        String url = createMethodUrlString("/byname/datasources", true);
        // The query always asks for xml, whatever format the input holds, because the reply is
        // parsed as XML below.
        addPairToHttpParamsList(StringConstants.format, "xml");
        addPairToHttpParamsList(StringConstants.language, "en");
        addPairToHttpParamsList(StringConstants.projectId, StringConstants.project_id,
                StringConstants.globalKey(StringConstants.projectId));
        addPairToHttpParamsList(StringConstants.name, StringConstants.globalKey(StringConstants.datasourceName));
        TabHttpResponse tabHttpResponse;
        try {
            // A failed request, from I/O or a bad URI, is logged and yields null instead of a map,
            // so no response code is recorded at all.
            tabHttpResponse = TabHttpRequest.get(url, m_httpParamslist, null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }
        // Any exception during extraction, such as a body that fails to parse, is logged at info
        // level, and the map is returned with whatever entries were stored before it.
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // On 401 only the status code is kept. Every other status, including 404 or 500, still
            // tries to parse the body, and a parse failure falls into the catch below.
            if (responseCode != 401) {
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);
                // Both the raw text and the parsed Document are stored, and the empty check in
                // customVerification runs an XPath against the stored reply.
                Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                responseMap.put(StringConstants.xmlDoc, xmlDoc);
                // Paths are relative to the document node, so they match only when the root
                // element is datasource; what a miss yields depends on evaluateXPathExpr.
                responseMap.put(StringConstants.datasourceName, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/name"));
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
        } catch (Exception e) {
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }

    @Override
    protected void defaultVerification() {
        // The status code was stored as an autoboxed Integer, so the expected value is boxed too
        // and assertEquals compares the two with equals.
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
        verifyValueExists(StringConstants.datasourceName);
        // Ids must parse as integers, while names only need to be present.
        verifyValueIsInt(StringConstants.datasourceId);
        verifyValueExists(StringConstants.datasourceName);
        verifyValueIsInt(StringConstants.ownerId);
        verifyValueExists(StringConstants.projectName);
        verifyValueIsInt(StringConstants.projectId);
    }

    @Override
    protected void customVerification() {
        // Each key checked here matches one that runit stores, so a field added to runit needs a
        // matching line here before it can be verified.
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyXPathValueIfNeeded("empty", StringConstants.empty);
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

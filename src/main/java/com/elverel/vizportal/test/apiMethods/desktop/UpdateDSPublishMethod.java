/*
 * Sends a POST to the datasource update endpoint with every parameter carried in the URL and no
 * body, then parses the XML reply into a flat map of datasource, owner and project fields. runit
 * fills m_httpParamslist and builds the full URL from it, and it returns null on a transport or
 * URL error. Otherwise it stores the status, the raw xml, the parsed document and each XPath
 * value, stopping at the first exception so later keys may be absent. defaultVerification expects
 * HTTP 201 and integer ids, while customVerification passes every stored field, timestamps
 * included, to the IfNeeded helpers.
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

import org.apache.http.HttpEntity;
import org.junit.Assert;
import org.w3c.dom.Document;

/**
 * Updates a datasource on the repo and responds with the result.
 */
public class UpdateDSPublishMethod extends VerifiableDesktopApiMethodBase
{
    /**
     * Seeds six inputs with a placeholder only when the caller has not already supplied them.
     */
    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.format, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.all, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.uploadGuid, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.repositoryUrl, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.update_mode, "DEFAULT_VALUE");
    }

    @Override
    protected Map<String, Object> runit()
    {
        // buildURL folds m_httpParamslist into the URL string itself, and the POST below carries a
        // null entity, so every pair travels as a query parameter.
        String url = createMethodUrlString("/update/datasources", true);
        addPairToHttpParamsList(StringConstants.format, "xml");
        addPairToHttpParamsList(StringConstants.all, "true");
        // The upload id and repository URL pairs use a three-argument form that also passes a
        // global key. The authenticity token pair is given only its global key.
        addPairToHttpParamsList(StringConstants.uploadGuid, StringConstants.tde_upload_id, StringConstants.globalKey(StringConstants.uploadGuid));
        addPairToHttpParamsList(StringConstants.update_mode, "replace");
        addPairToHttpParamsList(StringConstants.repositoryUrl, StringConstants.repository_url, StringConstants.globalKey(StringConstants.repositoryUrl));
        addPairToHttpParamsList(StringConstants.language, "en");
        addPairToHttpParamsList(StringConstants.authenticity_token, StringConstants.globalKey(StringConstants.authenticity_token));

        TabHttpResponse tabHttpResponse = null;
        try {
            tabHttpResponse = TabHttpRequest.post(TabHttpRequest.buildURL(url, m_httpParamslist), null, (HttpEntity) null);
        } catch (IOException | URISyntaxException e) {
            s_logger.error(e.toString());
            return null;
        }

        // The map is created only after the request succeeds, because the error path above returns
        // null.
        Map<String, Object> responseMap = new HashMap<String, Object>();
        try {
            int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
            responseMap.put(StringConstants.responseCode, responseCode);
            // There is no 401 check here: any status goes on to XML parsing. If parsing throws,
            // the catch leaves only responseCode and xml in the map.
            String xml = tabHttpResponse.getContent();
            responseMap.put(StringConstants.xml, xml);
            Document xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
            responseMap.put(StringConstants.xmlDoc, xmlDoc);

            responseMap.put(StringConstants.responseCode, tabHttpResponse.getResponse().getStatusLine().getStatusCode());

            // Each XPath starts at the root datasource element, and the puts run in order until
            // one throws. For example, a failure while reading size leaves path and every later
            // key absent.
            responseMap.put(StringConstants.datasourceId, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/id"));
            responseMap.put(StringConstants.repositoryUrl, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/repository-url"));
            responseMap.put(StringConstants.size, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/size"));
            responseMap.put(StringConstants.path, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/path"));
            responseMap.put(StringConstants.datasourceName, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/name"));
            responseMap.put(StringConstants.updatedAt,  XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/updated-at"));
            responseMap.put(StringConstants.createdAt,  XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/created-at"));
            responseMap.put(StringConstants.ownerId,  XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/owner/id"));
            responseMap.put(StringConstants.ownerLuid,  XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/owner/luid"));
            responseMap.put(StringConstants.revision, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/revision"));

            // The project fields come from the nested project element, and its owner fields from
            // one level deeper.
            responseMap.put(StringConstants.projectName, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/project/name"));
            responseMap.put(StringConstants.projectId, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/project/id"));
            responseMap.put(StringConstants.projectCreatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/project/created-at"));
            responseMap.put(StringConstants.projectUpdatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/project/updated-at"));
            responseMap.put(StringConstants.projectOwnerId, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/project/owner/id"));
            responseMap.put(StringConstants.projectOwnerLuid, XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/project/owner/luid"));
        }
        catch (Exception e) {
            //Logged at info level because the test case may expect this.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }

        return responseMap;
    }

    @Override
    protected void defaultVerification()
    {
        // A successful update must answer 201 Created rather than 200. The datasource id, owner id
        // and project id must be integer values, and the two names must be present.
        Assert.assertEquals(HttpURLConnection.HTTP_CREATED, m_response.get(StringConstants.responseCode));
        verifyValueIsInt(StringConstants.datasourceId);
        verifyValueExists(StringConstants.datasourceName);
        verifyValueIsInt(StringConstants.ownerId);
        verifyValueExists(StringConstants.projectName);
        verifyValueIsInt(StringConstants.projectId);
    }

    @Override
    protected void customVerification()
    {
        verifyValueIfNeeded(StringConstants.responseCode);
        verifyValueIfNeeded(StringConstants.datasourceId);
        verifyValueIfNeeded(StringConstants.repositoryUrl);
        verifyValueIfNeeded(StringConstants.size);
        verifyValueIfNeeded(StringConstants.path);
        verifyValueIfNeeded(StringConstants.datasourceName);
        // The four timestamps use verifyTimeIfNeeded with a second argument of 13 instead of the
        // plain value comparison used for the other fields.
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

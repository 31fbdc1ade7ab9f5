/*
 * Fetches the permissions XML for a named datasource and verifies both the datasource fields and
 * the permission and lexicon structure it contains. runit requests
 * /datasource/permissions/<name>.xml and stores the status, the raw XML and the parsed document.
 * On a parseable 200 it also fills lexicon entries and the datasource fields read under
 * datasource-permissions/datasource. customVerification reuses the stored Document, so it depends
 * on runit having put it in the response map.
 */
package com.elverel.vizportal.test.apiMethods.desktop;

import com.elverel.test.server.utils.TabHttpRequest;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.LexiconValidator;
import com.elverel.vizportal.test.helpers.PermissionsValidator;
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

public class DSPermissionsMethod extends VerifiableDesktopApiMethodBase {
    @Override
    protected void addRequiredCallParameters() {
        m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    }

    @Override
    protected void defaultVerification() {
        Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
    }

    @Override
    protected void customVerification() {
        verifyValueIfNeeded(StringConstants.responseCode);

        // The structural checks need a 200 reply; equals(200) compares against a boxed Integer,
        // which matches how runit stores the code.
        if (m_response.get(StringConstants.responseCode).equals(200)) {
            verifyXPathValueIfNeeded("empty", StringConstants.empty);

            // When an empty verify key is present, only the empty XPath check above applies and
            // everything below is skipped.
            if (!m_verifyParams.containsKey("empty")) {
                // This document is null if the body failed to parse in runit, and it is passed as
                // is to the validators below.
                Document xmlDoc = (Document) m_response.get(StringConstants.xmlDoc);

                verifyValueIfNeeded(StringConstants.datasourceId);
                verifyValueIfNeeded(StringConstants.repositoryUrl);
                verifyValueIfNeeded(StringConstants.size);
                verifyValueIfNeeded(StringConstants.path);
                verifyValueIfNeeded(StringConstants.datasourceName);
                verifyTimeIfNeeded(StringConstants.updatedAt, 13);
                verifyTimeIfNeeded(StringConstants.createdAt, 13);
                verifyValueIfNeeded(StringConstants.ownerId);
                verifyValueIfNeeded(StringConstants.ownerLuid);
                // The permission model check runs unconditionally in this block, unlike the keyed
                // checks around it.
                PermissionsValidator.verifyPermissionsModel(xmlDoc, "datasource-permissions", "datasource", "datasources");
                verifyValueIfNeeded(StringConstants.defaultDomain);
                verifyValueIfNeeded(StringConstants.groupsAndUsersCount);
                verifyValueIfNeeded("firstCapabilityDisplayName");
                verifyValueIfNeeded("firstRoleDisplayName");
                LexiconValidator.verifyStructure(xmlDoc, m_verifyParams, shouldVerify("verifyCapabilities"), shouldVerify
                        ("verifyRoles"), shouldVerify("groupsAndUsersPresent"));

                // Finally requires at least one already_embedded element; the // prefix searches
                // the whole document at any depth.
                verifyXPathValueExists("//already_embedded");
            }
        }
    }

    @Override
    protected Map<String, Object> runit() {
        String datasourceName = m_inputParams.get(StringConstants.name, StringConstants.globalKey(StringConstants.datasourceName));

        if (datasourceName == null) {
            throw new IllegalArgumentException();
        }

        addPairToHttpParamsList(StringConstants.language, "en");

        HashMap<String, Object> responseMap = new HashMap<>();
        // Example: name Sales requests /datasource/permissions/Sales.xml, with the xml format
        // fixed in the path.
        String url = createMethodUrlString(String.format("/datasource/permissions/%s.xml", datasourceName), true);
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
            if (responseCode == 200) {
                String xml = tabHttpResponse.getContent();
                responseMap.put(StringConstants.xml, xml);

                Document xmlDoc;
                try {
                    // A parse failure leaves a null document in the map and skips all field
                    // extraction below, so only the status and raw XML remain.
                    xmlDoc = XmlHelper.createXmlDoc(XmlHelper.getDefaultDocumentFactory(), xml);
                } catch (ParserConfigurationException | SAXException | IOException e) {
                    xmlDoc = null;
                }

                responseMap.put(StringConstants.xmlDoc, xmlDoc);
                if (xmlDoc != null) {
                    // The lexicon entries are filled first. The defaultDomain, groupsAndUsersCount
                    // and first display-name keys checked in customVerification are not stored
                    // anywhere else in this method.
                    LexiconValidator.fillResponseMap(xmlDoc, responseMap);

                    // All datasource fields sit one level below the permissions root, so their
                    // paths need this prefix instead of starting at datasource.
                    String datasourcePathPrefix = "datasource-permissions/datasource/";
                    responseMap.put(StringConstants.datasourceId, XmlHelper.evaluateXPathExpr(xmlDoc, datasourcePathPrefix + "id"));
                    responseMap.put(StringConstants.repositoryUrl, XmlHelper.evaluateXPathExpr(xmlDoc, datasourcePathPrefix + "repository-url"));
                    responseMap.put(StringConstants.size, XmlHelper.evaluateXPathExpr(xmlDoc, datasourcePathPrefix + "size"));
                    responseMap.put(StringConstants.path, XmlHelper.evaluateXPathExpr(xmlDoc, datasourcePathPrefix + "path"));
                    responseMap.put(StringConstants.datasourceName, XmlHelper.evaluateXPathExpr(xmlDoc, datasourcePathPrefix + "name"));
                    responseMap.put(StringConstants.updatedAt, XmlHelper.evaluateXPathExpr(xmlDoc, datasourcePathPrefix + "updated-at"));
                    responseMap.put(StringConstants.createdAt, XmlHelper.evaluateXPathExpr(xmlDoc, datasourcePathPrefix + "created-at"));
                    responseMap.put(StringConstants.ownerId, XmlHelper.evaluateXPathExpr(xmlDoc, datasourcePathPrefix + "owner/id"));
                    responseMap.put(StringConstants.ownerLuid, XmlHelper.evaluateXPathExpr(xmlDoc, datasourcePathPrefix + "owner/luid"));
                }
            }
        } catch (Exception e) {
            // An exception during extraction keeps whatever entries were stored before it and is
            // logged only at info level.
            s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
        }
        return responseMap;
    }
}

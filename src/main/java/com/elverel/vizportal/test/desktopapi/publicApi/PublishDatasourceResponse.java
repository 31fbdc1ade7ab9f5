/*
 * Wraps a datasource publish reply map: the base class keeps the status code and parsed XML, the
 * constructor copies the datasource metadata and upload progress fields as raw strings, and a
 * helper pulls a datasource id out of the XML document.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.helpers.XmlHelper;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

import javax.xml.xpath.XPathExpressionException;

public class PublishDatasourceResponse extends DesktopApiResponse {

    public String datasourceId;
    public String repositoryUrl;
    public String size;
    public String path;
    public String datasourceName;
    public String updatedAt;
    public String createdAt;
    public String ownerId;
    public String ownerLuid;
    public String revision;
    public String projectName;
    public String projectId;

    /**
     * Upload fields come from the same map as the metadata and stay null when the reply has no
     * upload data.
     */
    public String uploadGuid;
    public String uploadData;
    public String uploadTotal;

    public PublishDatasourceResponse(Map<String, Object> responseMap) {
        super(responseMap);

        this.datasourceId = (String)responseMap.get(StringConstants.datasourceId);
        this.repositoryUrl = (String)responseMap.get(StringConstants.repositoryUrl);
        this.size = (String)responseMap.get(StringConstants.size);
        this.path = (String)responseMap.get(StringConstants.path);
        this.datasourceName = (String)responseMap.get(StringConstants.datasourceName);
        this.updatedAt = (String)responseMap.get(StringConstants.updatedAt);
        this.createdAt = (String)responseMap.get(StringConstants.createdAt);
        this.ownerId = (String)responseMap.get(StringConstants.ownerId);
        this.ownerLuid = (String)responseMap.get(StringConstants.ownerLuid);
        this.revision = (String)responseMap.get(StringConstants.revision);
        this.projectName = (String)responseMap.get(StringConstants.projectName);
        this.projectId = (String)responseMap.get(StringConstants.projectId);

        this.uploadGuid = (String)responseMap.get(StringConstants.uploadGuid);
        this.uploadData = (String)responseMap.get(StringConstants.uploadData);
        this.uploadTotal = (String)responseMap.get(StringConstants.uploadTotal);
    }

    /**
     * Reads the datasource-url element from xmlDoc and returns the text after its last slash, so
     * it needs a reply that carried a parsed XML document.
     */
    public String getUnifiedDatasourceId() {
        try {
            // The path is relative to the node that XmlHelper evaluates it against, so the
            // document's root is expected to be a datasource element.
            final String datasourceUrl = XmlHelper.evaluateXPathExpr(xmlDoc, "datasource/datasource-url");

            // For a url ending in "/items/abc123" this returns "abc123"; when there is no slash,
            // lastIndexOf gives -1 and the whole string comes back.
            final String datasourceId = datasourceUrl.substring(datasourceUrl.lastIndexOf('/') + 1);
            return datasourceId;
        } catch (XPathExpressionException e) {
            // The checked XPath failure is wrapped so that callers need not declare it.
            throw new RuntimeException(e);
        }
    }
}

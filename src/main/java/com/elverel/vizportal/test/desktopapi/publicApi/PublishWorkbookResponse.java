/*
 * Wraps a workbook publish reply map in the same shape as the datasource one: after the base
 * status and XML fields, workbook metadata and upload progress fields are copied as strings.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public class PublishWorkbookResponse extends DesktopApiResponse {

    /**
     * Every metadata field, size included, is kept as the map's raw String, and none of them is
     * parsed here.
     */
    public String workbookId;
    public String repositoryUrl;
    public String size;
    public String path;
    public String workbookName;
    public String updatedAt;
    public String createdAt;
    public String ownerId;
    public String ownerLuid;
    public String revision;
    public String projectName;
    public String projectId;

    /**
     * These keys use the same constants as the datasource reply, so a single upload step can fill
     * either wrapper.
     */
    public String uploadGuid;
    public String uploadData;
    public String uploadTotal;

    /**
     * Each field is a plain cast from the map, so a missing key leaves null, and only a value that
     * is not a String throws.
     */
    public PublishWorkbookResponse(Map<String, Object> responseMap) {
        super(responseMap);

        this.workbookId = (String)responseMap.get(StringConstants.workbookId);
        this.repositoryUrl = (String)responseMap.get(StringConstants.repositoryUrl);
        this.size = (String)responseMap.get(StringConstants.size);
        this.path = (String)responseMap.get(StringConstants.path);
        this.workbookName = (String)responseMap.get(StringConstants.workbookName);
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
}

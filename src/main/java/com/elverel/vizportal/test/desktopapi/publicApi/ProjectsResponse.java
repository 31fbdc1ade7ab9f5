/*
 * Rebuilds one project and its contents from a flat map: top-level keys give the project's own
 * fields, while two count keys size the workbook and datasource arrays. Each entry is then filled
 * from keys built out of a list label, the index and the field name, first for workbooks and then
 * for datasources.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public class ProjectsResponse extends DesktopApiResponse {

    /**
     * Holds one workbook entry; size is parsed to an int, and the other fields keep the map's
     * strings as they are.
     */
    public static class WorkbookInfo {
        public String name;
        public String id;
        public int size;
        public String repositoryUrl;
        public String createdAt;
        public String updatedAt;
    }

    /**
     * Same layout as WorkbookInfo, but filled from the keys under the Datasources label.
     */
    public static class DatasourceInfo {
        public String name;
        public String id;
        public int size;
        public String repositoryUrl;
        public String createdAt;
        public String updatedAt;
    }

    public String projectName;
    public String projectId;
    public String ownerId;
    public String createdAt;
    public String updatedAt;

    public int workbookCount;
    public WorkbookInfo[] workbooks;

    public int datasourceCount;
    public DatasourceInfo[] datasources;

    public ProjectsResponse(Map<String, Object> responseMap) {
        super(responseMap);

        this.projectName = (String)responseMap.get(StringConstants.projectName);
        this.projectId = (String)responseMap.get(StringConstants.projectId);
        this.ownerId = (String)responseMap.get(StringConstants.ownerId);
        this.createdAt = (String)responseMap.get(StringConstants.createdAt);
        this.updatedAt = (String)responseMap.get(StringConstants.updatedAt);

        // Both counts are parsed from Strings and must be present, since a null or non-numeric
        // value throws before the arrays are made; a count of zero gives an empty array.
        this.workbookCount = Integer.valueOf((String)responseMap.get(StringConstants.workbookCount));
        this.workbooks = new WorkbookInfo[workbookCount];

        for(int i = 0; i < workbookCount; i++) {
            // For workbook 1 the name key is "Workbooks", globalCalledAsChar, "1",
            // globalCalledAsChar again, then the name constant, so every entry needs all of its
            // keys under that exact prefix.
            final String keyNamePrefix = "Workbooks" + StringConstants.globalCalledAsChar + Integer.toString(i) + StringConstants.globalCalledAsChar;

            workbooks[i] = new WorkbookInfo();
            workbooks[i].name = (String)responseMap.get(keyNamePrefix + StringConstants.name);
            workbooks[i].id = (String)responseMap.get(keyNamePrefix + StringConstants.id);
            // Unlike the other entry fields, size is parsed, so a missing size throws a
            // NumberFormatException instead of leaving a default.
            workbooks[i].size = Integer.valueOf((String)responseMap.get(keyNamePrefix + StringConstants.size));
            workbooks[i].repositoryUrl = (String)responseMap.get(keyNamePrefix + StringConstants.repositoryUrl);
            workbooks[i].createdAt = (String)responseMap.get(keyNamePrefix + StringConstants.createdAt);
            workbooks[i].updatedAt = (String)responseMap.get(keyNamePrefix + StringConstants.updatedAt);
        }

        // Read only after every workbook has been parsed, so a bad workbook entry stops the
        // constructor before datasources are reached.
        this.datasourceCount = Integer.valueOf((String)responseMap.get(StringConstants.datasourceCount));
        this.datasources = new DatasourceInfo[datasourceCount];

        for(int i = 0; i < datasourceCount; i++) {
            // Built like the workbook prefix but with the "Datasources" label, so the two lists
            // never share keys.
            final String keyNamePrefix = "Datasources" + StringConstants.globalCalledAsChar + Integer.toString(i) + StringConstants.globalCalledAsChar;

            datasources[i] = new DatasourceInfo();
            datasources[i].name = (String)responseMap.get(keyNamePrefix + StringConstants.name);
            datasources[i].id = (String)responseMap.get(keyNamePrefix + StringConstants.id);
            datasources[i].size = Integer.valueOf((String)responseMap.get(keyNamePrefix + StringConstants.size));
            datasources[i].repositoryUrl = (String)responseMap.get(keyNamePrefix + StringConstants.repositoryUrl);
            datasources[i].createdAt = (String)responseMap.get(keyNamePrefix + StringConstants.createdAt);
            datasources[i].updatedAt = (String)responseMap.get(keyNamePrefix + StringConstants.updatedAt);
        }
    }
}

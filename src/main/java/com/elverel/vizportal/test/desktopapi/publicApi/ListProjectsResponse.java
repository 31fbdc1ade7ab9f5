/*
 * Rebuilds a project list from a flat map: a count key gives the array size, and each project's
 * name and id sit under keys prefixed with their index.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public class ListProjectsResponse extends DesktopApiResponse {

    public static class ProjectInfo {
        public String projectName;
        public String projectId;
    }

    public int projectCount;
    public ProjectInfo[] projects;

    public ListProjectsResponse(Map<String, Object> responseMap) {
        super(responseMap);

        // The count arrives as a String and is parsed, so a missing or non-numeric value throws
        // before any project is read.
        this.projectCount = Integer.valueOf((String)responseMap.get(StringConstants.projectCount));
        this.projects = new ProjectInfo[projectCount];

        for(int i = 0; i < projectCount; i++) {
            // For index 2 the name key is "2", then globalCalledAsChar, then the projectName
            // constant; a gap in the numbering leaves that entry's fields null.
            final String keyNamePrefix = Integer.toString(i) + StringConstants.globalCalledAsChar;

            projects[i] = new ProjectInfo();
            projects[i].projectName = (String)responseMap.get(keyNamePrefix + StringConstants.projectName);
            projects[i].projectId = (String)responseMap.get(keyNamePrefix + StringConstants.projectId);
        }
    }
}

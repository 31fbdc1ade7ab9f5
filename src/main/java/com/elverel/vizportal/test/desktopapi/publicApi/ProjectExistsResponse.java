/*
 * Wraps a project-exists reply map, reading the project id as a number and the project name as a
 * string after the base fields are set.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public class ProjectExistsResponse extends DesktopApiResponse {

    public Integer projectId = null;
    public String projectName = null;

    public ProjectExistsResponse(Map<String, Object> responseMap) {
        super(responseMap);

        // projectId stays null when the key is missing or holds null; otherwise its String form is
        // parsed, so a non-numeric id throws a NumberFormatException.
        if (responseMap.get(StringConstants.projectId) != null) {
            this.projectId = Integer.valueOf((String) responseMap.get(StringConstants.projectId));
        }

        this.projectName = (String)responseMap.get(StringConstants.projectName);
    }
}

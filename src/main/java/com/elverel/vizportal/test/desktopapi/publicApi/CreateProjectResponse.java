/*
 * Parses a create-project response into an Integer project id plus name and description strings;
 * an absent key leaves the matching field null.
 */
package com.elverel.vizportal.test.desktopapi.publicApi;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.Map;

public class CreateProjectResponse extends DesktopApiResponse {
    /**
     * Class constructor.
     * @param responseMap fields are extracted from this object map.
     */
    public CreateProjectResponse(Map<String, Object> responseMap) {
        super(responseMap);
        // The id is parsed only when present, so "12" becomes 12. A non-numeric string throws
        // NumberFormatException, and a non-String value throws ClassCastException.
        if (responseMap.get(StringConstants.projectId) != null) {
            this.projectId =
                Integer.valueOf((String) responseMap.get(StringConstants.projectId));
        }
        this.projectName = (String) responseMap.get(StringConstants.projectName);
        this.projectDescription = (String) responseMap.get(StringConstants.projectDescription);
    }

    public Integer projectId;
    public String projectName;
    public String projectDescription;
}

/*
 * Describes the moveWorkbooksToProject endpoint as a name plus a parameter list for
 * AutoWebClientAPIMethod to turn into a call.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class MoveWorkbooksToProjectMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "moveWorkbooksToProject";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        // ids and projectId are both flagged as JSON and required, matching the flags used in
        // MoveProjectsToProjectMethod.
        returnList.add(new ParamProperties(StringConstants.ids, true, true));
        returnList.add(new ParamProperties(StringConstants.projectId, true, true));

        return returnList;
    }
}

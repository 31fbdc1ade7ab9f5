/*
 * Describes the moveProjectsToProject endpoint as a name plus a parameter list for
 * AutoWebClientAPIMethod, which builds and sends the call.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves projects to project returns the map of values in the response
 */
public class MoveProjectsToProjectMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "moveProjectsToProject";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        // ids and projectId are both flagged as JSON and required, going by the (isValidJSON,
        // isParamRequired) order named in NewCreateCommentMethod.
        returnList.add(new ParamProperties(StringConstants.ids, true, true));
        returnList.add(new ParamProperties(StringConstants.projectId, true, true));

        return returnList;
    }
}

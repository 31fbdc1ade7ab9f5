/*
 * Describes the moveContentToContainer endpoint by its name and parameter list;
 * AutoWebClientAPIMethod handles building, sending and verifying the call.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves content items to container returns the map of values in the response
 */
public class MoveContentToContainerMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "moveContentToContainer";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        // All three parameters are flagged as JSON and required, going by the (isValidJSON,
        // isParamRequired) order named in NewCreateCommentMethod.
        returnList.add(new ParamProperties(StringConstants.containerId, true, true));
        returnList.add(new ParamProperties(StringConstants.containerType, true, true));
        returnList.add(new ParamProperties(StringConstants.contentItems, true, true));

        return returnList;
    }
}

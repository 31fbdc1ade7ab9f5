/*
 * Describes the markRecentlyViewed endpoint to AutoWebClientAPIMethod, which builds, sends and
 * checks the call from the parameter list returned here.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class MarkRecentlyViewedMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "markRecentlyViewed";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        // Both parameters are required and not JSON, going by the (isValidJSON, isParamRequired)
        // flag order named in NewCreateCommentMethod.
        returnList.add(new ParamProperties(StringConstants.objectId, false, true));
        returnList.add(new ParamProperties(StringConstants.objectType, false, true));

        return returnList;
    }
}

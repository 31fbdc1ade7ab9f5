/*
 * Declares the removeTagsFromViews call with ids and tags parameters and leaves request building
 * and response handling to AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class RemoveTagsFromViewsMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "removeTagsFromViews";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        // Both parameters get the same pair of flags, true and true; a new list is built on each
        // call.
        List<ParamProperties> returnList = new ArrayList<>();
        returnList.add(new ParamProperties(StringConstants.ids, true, true));
        returnList.add(new ParamProperties(StringConstants.tags, true, true));
        return returnList;
    }
}

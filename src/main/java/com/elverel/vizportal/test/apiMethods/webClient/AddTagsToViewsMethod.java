/*
 * Describes the addTagsToViews web-client call as a method name plus the properties of its ids and
 * tags parameters, and AutoWebClientAPIMethod does the rest.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * this class represents the addTagsToViews API call
 */

public class AddTagsToViewsMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "addTagsToViews";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        // Both flags are true for ids and tags, unlike addFavorite, whose objectId and objectType
        // set the first flag false.
        returnList.add(new ParamProperties(StringConstants.ids, true, true));
        returnList.add(new ParamProperties(StringConstants.tags, true, true));
        return returnList;
    }
}

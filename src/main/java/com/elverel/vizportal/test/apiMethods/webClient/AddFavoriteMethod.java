/*
 * Describes the addFavorite web-client call as a method name and a list of parameter properties
 * for objectId and objectType, and leaves request building and response handling to
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * this class represents the addFavorite API call
 */

public class AddFavoriteMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "addFavorite";
    }
    
    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        // Both entries pass false then true, whereas addTagsToViews passes true for both flags on
        // its ids and tags.
        returnList.add(new ParamProperties(StringConstants.objectId, false, true));
        returnList.add(new ParamProperties(StringConstants.objectType, false, true));
        return returnList;
    }
}

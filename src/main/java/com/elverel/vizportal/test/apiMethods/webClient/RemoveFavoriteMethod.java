/*
 * Names the removeFavorite call and lists its two parameters, objectId and objectType, through the
 * AutoWebClientAPIMethod hooks.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

// @snippet start apiMethods.webClient.removeFavorite
public class RemoveFavoriteMethod extends AutoWebClientAPIMethod {
    public String getMethodName() { return "removeFavorite"; }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        // Both parameters are passed with the JSON flag false and the required flag true, so each
        // is a plain value marked as required.
        returnList.add(new ParamProperties(StringConstants.objectId, false, true));
        returnList.add(new ParamProperties(StringConstants.objectType, false, true));
        return returnList;
    }
}
// @snippet end apiMethods.webClient.removeFavorite

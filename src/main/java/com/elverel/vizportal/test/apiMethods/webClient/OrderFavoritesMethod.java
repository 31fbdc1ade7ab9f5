/*
 * Names the orderFavorites call and gives it one parameter, orderings, through the
 * AutoWebClientAPIMethod hooks.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

// @snippet start apiMethods.webClient.orderFavorites
public class OrderFavoritesMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() { return "orderFavorites"; }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        // Both flags are true, in the same constructor order the other calls use, so orderings is
        // a required JSON parameter.
        returnList.add(new ParamProperties(StringConstants.orderings, true, true));
        return returnList;
    }
}
// @snippet end apiMethods.webClient.orderFavorites

/*
 * Names the newGetComments call and lists its parameters by overriding two hooks of
 * AutoWebClientAPIMethod. It adds no request or response logic of its own.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

// @snippet start apiMethods.webClient.newGetComments
public class NewGetCommentsMethod extends AutoWebClientAPIMethod {
    public String getMethodName() { return "newGetComments"; }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        final boolean isParamRequired = true;
        final boolean isJSONParam = true;
        // The two commentable fields are passed with the JSON flag false and the required flag
        // true. Filter, order and page below flip both flags, so they are optional and marked as
        // JSON.
        returnList.add(new ParamProperties(StringConstants.commentableId, !isJSONParam, isParamRequired));
        returnList.add(new ParamProperties(StringConstants.commentableType, !isJSONParam, isParamRequired));
        returnList.add(new ParamProperties(StringConstants.filter, isJSONParam, !isParamRequired));
        returnList.add(new ParamProperties(StringConstants.order, isJSONParam, !isParamRequired));
        returnList.add(new ParamProperties(StringConstants.page, isJSONParam, !isParamRequired));
        return returnList;
    }
}
// @snippet end apiMethods.webClient.newGetComments

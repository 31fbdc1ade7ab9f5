/*
 * Describes the newDeleteComment endpoint to AutoWebClientAPIMethod with a single parameter.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class NewDeleteCommentMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "newDeleteComment";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        boolean isParamRequired = true;
        boolean isValidJSON = true;
        // commentId is required and passed as a plain value, not JSON.
        returnList.add(new ParamProperties(StringConstants.commentId, !isValidJSON, isParamRequired));
        return returnList;
    }
}

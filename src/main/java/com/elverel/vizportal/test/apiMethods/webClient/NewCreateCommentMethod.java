/*
 * Describes the newCreateComment endpoint to AutoWebClientAPIMethod: three required plain values
 * and two optional JSON values.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a comment returns a map of values in the response
 */
public class NewCreateCommentMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "newCreateComment";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        // The named locals make each ParamProperties call read as (isValidJSON, isParamRequired),
        // with negation giving the opposite flag.
        boolean isParamRequired = true;
        boolean isValidJSON = true;
        // commentableId, commentableType and text are required and passed as plain values.
        returnList.add(new ParamProperties(StringConstants.commentableId, !isValidJSON, isParamRequired));
        returnList.add(new ParamProperties(StringConstants.commentableType, !isValidJSON, isParamRequired));
        returnList.add(new ParamProperties(StringConstants.text, !isValidJSON, isParamRequired));
        // vizSnapshot and mentions are optional and passed as JSON.
        returnList.add(new ParamProperties(StringConstants.vizSnapshot, isValidJSON, !isParamRequired));
        returnList.add(new ParamProperties(StringConstants.mentions, isValidJSON, !isParamRequired));
        return returnList;
    }
}

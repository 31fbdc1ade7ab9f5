/*
 * Names the setWorkbooksOwner call and hands its parameter list to AutoWebClientAPIMethod, adding
 * no custom behavior.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares ids (JSON) and ownerId (a string), both required, in that order.
 */
public class SetWorkbooksOwnerMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "setWorkbooksOwner";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<>();
        // The flags differ between the entries: ids passes true, true and ownerId passes false,
        // true, which lines up with the JSON-versus-string split in the class comment.
        returnList.add(new ParamProperties(StringConstants.ids,true, true));
        returnList.add(new ParamProperties(StringConstants.ownerId, false, true));
        return returnList;
    }
}

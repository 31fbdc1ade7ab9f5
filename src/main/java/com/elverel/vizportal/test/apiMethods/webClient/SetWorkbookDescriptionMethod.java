/*
 * Names the setWorkbookDescription call and declares its two parameters, ids and description, for
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class SetWorkbookDescriptionMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "setWorkbookDescription";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<>();
        // Both entries pass false as the first flag, whereas ids in SetWorkbooksOwnerMethod passes
        // true; the second flag is true for each.
        returnList.add(new ParamProperties(StringConstants.ids,false, true));
        returnList.add(new ParamProperties(StringConstants.description, false, true));
        return returnList;
    }
}

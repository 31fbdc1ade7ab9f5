/*
 * Names the shareContent call and declares its single parameter, recipients, for
 * AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class ShareContentMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "shareContent";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        List<ParamProperties> returnList = new ArrayList<>();
        // recipients passes true for both flags, the same pattern as ids in
        // SetWorkbooksOwnerMethod, whose class comment marks ids as JSON.
        returnList.add(new ParamProperties(StringConstants.recipients,true, true));
        return returnList;
    }
}

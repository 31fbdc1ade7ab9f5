/*
 * Declares the getContainerForContent call to the automatic base class by listing its parameters,
 * instead of writing runit and verification code.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Class contains everything needed to make the getContainerForContent API call
 * and verify the result.
 */
public class GetContainerForContentMethod extends AutoWebClientAPIMethod {
    public GetContainerForContentMethod() {
        super();
    }

    @Override
    public String getMethodName() {
        return "getContainerForContent";
    }

    @Override
    protected List<ParamProperties> constructParamProperties(){
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        // Both contentId and contentType use the flag pair true, true, while
        // GetContentForUserMethod passes true, false for its filter, page and order.
        returnList.add(new ParamProperties(StringConstants.contentId, true, true));
        returnList.add(new ParamProperties(StringConstants.contentType, true, true));
        return returnList;
    }
}

package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for getting the list of items shared with the logged in user.
 */
public class GetSharedWithMeMethod extends AutoWebClientAPIMethod
{
    /**
     * Returns the API method name.
     * @return The API method name.
     */
    @Override
    public String getMethodName()
    {
        return "getSharedWithMe";
    }

    /**
     * Create the list of ParamProperties objects describing the valid parameters for the method calls to this API.
     * @return the list of ParamProperties objects describing the valid parameters for the method calls to this API.
     */
    @Override
    protected List<ParamProperties> constructParamProperties()
    {
        List<ParamProperties> returnList = new ArrayList<>();

        // order and filter are the only parameters declared for this call. Both use the same flag
        // values. What the flags mean is defined by ParamProperties.
        returnList.add(new ParamProperties(StringConstants.order, true, false));
        returnList.add(new ParamProperties(StringConstants.filter, true, false));

        return returnList;
    }
}

package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares the project id and the description as the parameters of setProjectDescription; sending
 * and checking are left to AutoWebClientAPIMethod.
 */
public class SetProjectDescriptionMethod extends AutoWebClientAPIMethod
{
    @Override
    public String getMethodName()
    {
        return "setProjectDescription";
    }

    @Override
    protected List<ParamProperties> constructParamProperties()
    {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();

        returnList.add(new ParamProperties(StringConstants.id, true, true));
        returnList.add(new ParamProperties(StringConstants.description, false, false));

        return returnList;
    }
}

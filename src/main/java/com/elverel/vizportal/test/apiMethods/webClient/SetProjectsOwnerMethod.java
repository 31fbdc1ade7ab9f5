/*
 * Declares the two parameters of setProjectsOwner, ids with flags true, true and ownerId with
 * false, true, and leaves sending and checking to AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class SetProjectsOwnerMethod extends AutoWebClientAPIMethod
{
    @Override
    public String getMethodName()
    {
        return "setProjectsOwner";
    }

    @Override
    protected List<ParamProperties> constructParamProperties()
    {
        // A new list is returned on each call, with ids placed before ownerId.
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();

        returnList.add(new ParamProperties(StringConstants.ids, true, true));
        returnList.add(new ParamProperties(StringConstants.ownerId, false, true));

        return returnList;
    }
}

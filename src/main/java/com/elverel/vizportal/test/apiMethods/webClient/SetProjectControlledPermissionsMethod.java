/*
 * Declares ids, with both flags true, as the one parameter of setProjectControlledPermissions, and
 * leaves sending and checking to AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class SetProjectControlledPermissionsMethod extends AutoWebClientAPIMethod
{
    @Override
    public String getMethodName()
    {
        return "setProjectControlledPermissions";
    }

    @Override
    protected List<ParamProperties> constructParamProperties()
    {
        // The list is rebuilt on each call and holds a single entry.
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();

        returnList.add(new ParamProperties(StringConstants.ids, true, true));

        return returnList;
    }
}

/*
 * Declares the two request parameters of the setDisplayTabs web-client call, ids and displayTabs,
 * and leaves building, sending and checking the request to AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class SetDisplayTabsMethod extends AutoWebClientAPIMethod
{
    @Override
    public String getMethodName()
    {
        return "setDisplayTabs";
    }
    
    @Override
    protected List<ParamProperties> constructParamProperties()
    {
        // A new list is built on every call, and both entries use the same flag pair, true then
        // false, with ids first.
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        
        returnList.add(new ParamProperties(StringConstants.ids, true, false));
        returnList.add(new ParamProperties(StringConstants.displayTabs, true, false));
    
        return returnList;
    }
}

/*
 * Sets the welcome-screen flag through AutoWebClientAPIMethod, with the value fixed when the
 * object is built.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;

import java.util.ArrayList;
import java.util.List;

public class SetShowWelcomeScreenMethod extends AutoWebClientAPIMethod {
    private final boolean m_enabled;

    public SetShowWelcomeScreenMethod(boolean enabled) {
        m_enabled = enabled;
    }
@Override
    public String getMethodName()
    {
        return "setShowWelcomeScreen";
    }
    
     @Override
    protected List<ParamProperties> constructParamProperties()
    {
        List<ParamProperties> returnList = new ArrayList<ParamProperties>();
        
        // The constructor's boolean becomes the string "true" or "false"; for example, new
        // SetShowWelcomeScreenMethod(false) passes "false" as the fourth argument.
        returnList.add(new ParamProperties("showWelcomeScreen", true, true,  m_enabled ? "true" : "false"));
   
        return returnList;
    }
}

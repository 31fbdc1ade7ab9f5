/*
 * Declares the two parameters of the createLinkedTask call, scheduleId and linkedTaskItems, for
 * AutoWebClientAPIMethod, which builds the call from that list. The two entries differ only in the
 * first boolean flag.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The double-brace list in constructParamProperties is an anonymous subclass of the Serializable
 * ArrayList, hence the suppressed serial warning.
 */
@SuppressWarnings("serial")
public class CreateLinkedTaskMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "createLinkedTask";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        ArrayList<ParamProperties> paramProperties = new ArrayList<ParamProperties>() {
            {
                add(new ParamProperties(StringConstants.scheduleId, false, true));
                add(new ParamProperties(StringConstants.linkedTaskItems, true, true));
            }
        };
        return paramProperties;
    }
}

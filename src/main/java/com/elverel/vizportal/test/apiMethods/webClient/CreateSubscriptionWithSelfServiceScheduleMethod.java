/*
 * Declares the createSubscriptionWithSelfServiceSchedule call and its six parameters, leaving the
 * request and the reply to the inherited AutoWebClientAPIMethod behaviour.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class CreateSubscriptionWithSelfServiceScheduleMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "createSubscriptionWithSelfServiceSchedule";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        // The double-brace initializer creates an anonymous ArrayList subclass whose instance
        // block adds the entries in order; only schedule has its first flag set, and the last two
        // entries have their second flag cleared.
        List<ParamProperties> paramProperties = new ArrayList<ParamProperties>() {{
            add(new ParamProperties(StringConstants.schedule, true, true));
            add(new ParamProperties(StringConstants.subject, false, true));
            add(new ParamProperties(StringConstants.targetType, false, true));
            add(new ParamProperties(StringConstants.targetId, false, true));
            add(new ParamProperties(StringConstants.customizedViewId, false, false));
            add(new ParamProperties(StringConstants.dataConditionType, false, false));
        }};
        return paramProperties;
    }


}

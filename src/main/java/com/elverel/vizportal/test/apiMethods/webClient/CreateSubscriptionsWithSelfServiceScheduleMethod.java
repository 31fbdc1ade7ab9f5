/*
 * Declares the createSubscriptionsWithSelfServiceSchedule call and its eight parameters for the
 * inherited AutoWebClientAPIMethod handling.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class CreateSubscriptionsWithSelfServiceScheduleMethod extends AutoWebClientAPIMethod {
    @Override
    public String getMethodName() {
        return "createSubscriptionsWithSelfServiceSchedule";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        // Built with a double-brace initializer, an anonymous ArrayList subclass filled in order;
        // compared with the single-subscription self-service list it adds userIds and
        // dataCondition, and schedule and userIds are the only entries with the first flag set.
        List<ParamProperties> paramProperties = new ArrayList<ParamProperties>() {{
            add(new ParamProperties(StringConstants.schedule, true, true));
            add(new ParamProperties(StringConstants.subject, false, true));
            add(new ParamProperties(StringConstants.userIds, true, true));
            add(new ParamProperties(StringConstants.targetType, false, true));
            add(new ParamProperties(StringConstants.targetId, false, true));
            add(new ParamProperties(StringConstants.dataConditionType, false, false));
            add(new ParamProperties(StringConstants.dataCondition, false, false));
            add(new ParamProperties(StringConstants.customizedViewId, false, false));
        }};
        return paramProperties;
    }
}

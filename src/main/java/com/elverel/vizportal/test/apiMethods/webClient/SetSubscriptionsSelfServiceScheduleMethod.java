/*
 * Names the setSubscriptionsSelfServiceSchedule call and supplies its parameter list to
 * AutoWebClientAPIMethod, with no run or verification logic of its own.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class SetSubscriptionsSelfServiceScheduleMethod
                                    extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "setSubscriptionsSelfServiceSchedule";
    }

    @Override
    protected List<ParamProperties> constructParamProperties() {
        // Double-brace initialization creates an anonymous ArrayList subclass; both ids and
        // schedule pass true for both flags.
        ArrayList<ParamProperties> returnList = new
                                            ArrayList<ParamProperties>(){{
            add(new ParamProperties(StringConstants.ids, true, true));
            add(new ParamProperties(StringConstants.schedule, true, true));
        }};
        return returnList;
    }
}

/*
 * Declares the createSubscriptions call and the eleven parameters handed, in the order listed, to
 * the inherited AutoWebClientAPIMethod handling.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class CreateSubscriptionsMethod extends AutoWebClientAPIMethod {

    @Override
    public String getMethodName() {
        return "createSubscriptions";
    }

    @Override
    protected List<ParamProperties> constructParamProperties(){
        // A new list is built on every call, so changes to one returned list do not carry over to
        // the next.
        List<ParamProperties> returnList = new ArrayList<>();
        returnList.add(new ParamProperties(StringConstants.scheduleId, false, true));
        returnList.add(new ParamProperties(StringConstants.subject, false, true));
        returnList.add(new ParamProperties(StringConstants.targetType, false, true));
        returnList.add(new ParamProperties(StringConstants.targetId, false, true));
        // User and group ids are the only entries here with the first flag set; they and every
        // entry after them have the second flag cleared, while the first four have it set.
        returnList.add(new ParamProperties(StringConstants.userIds, true, false));
        returnList.add(new ParamProperties(StringConstants.groupIds, true, false));
        returnList.add(new ParamProperties(StringConstants.customizedViewId, false, false));
        returnList.add(new ParamProperties(StringConstants.dataConditionType, false, false));
        returnList.add(new ParamProperties(StringConstants.subscriptionMessage, false, false));
        returnList.add(new ParamProperties(StringConstants.addImageAttachment, false, false));
        returnList.add(new ParamProperties(StringConstants.addPdfAttachment, false, false));
        return returnList;
    }

}

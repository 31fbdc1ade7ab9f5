/*
 * Names the addUsersToDataAlerts call and supplies, through the DataAlertsMethod hook, its two
 * JSON parameters: the data alert ids, then the user ids.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

/**
 * this class represents the addUsersToDataAlerts API call
 */

public class AddUsersToDataAlertsMethod extends DataAlertsMethod {

    @Override
    public String getMethodName() {
        return "addUsersToDataAlerts";
    }

    @Override
    public void addJsonToParamsListForDataAlertMethod() {
        addJsonToParamsListWithKey(StringConstants.dataAlertIds);
        addJsonToParamsListWithKey(StringConstants.userIds);
    }
}

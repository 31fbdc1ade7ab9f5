/*
 * Removes users from data alerts, reusing DataAlertsMethod and supplying dataAlertIds and userIds
 * as the two JSON parameters.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

public class RemoveUsersFromDataAlertsMethod extends DataAlertsMethod {

    @Override
    public String getMethodName() {
        return "removeUsersFromDataAlerts";
    }

    @Override
    public void addJsonToParamsListForDataAlertMethod() {
        addJsonToParamsListWithKey(StringConstants.dataAlertIds);
        addJsonToParamsListWithKey(StringConstants.userIds);
    }
}

/*
 * Names the getUsersForDataAlert call for the DataAlertsMethod base and adds dataAlertId, page and
 * order to it as JSON parameters.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

public class GetUsersForDataAlert extends DataAlertsMethod {

    @Override
    public String getMethodName() {
        return "getUsersForDataAlert";
    }

    /**
     * Adds dataAlertId, page and order. Everything else comes from DataAlertsMethod.
     */
    @Override
    public void addJsonToParamsListForDataAlertMethod() {
        addJsonToParamsListWithKey(StringConstants.dataAlertId);
        addJsonToParamsListWithKey(StringConstants.page);
        addJsonToParamsListWithKey(StringConstants.order);
    }

}

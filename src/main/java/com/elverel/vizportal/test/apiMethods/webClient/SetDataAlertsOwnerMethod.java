/*
 * Calls setDataAlertsOwner through the data-alert base class, sending ownerId and ids as JSON
 * parameters.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

public class SetDataAlertsOwnerMethod extends DataAlertsMethod {

    @Override
    public String getMethodName() {
        return "setDataAlertsOwner";
    }

    @Override
    protected void addRequiredCallParameters() {
        // Either input the test case leaves out gets a placeholder, so both keys exist when the
        // JSON parameters are added.
        m_inputParams.putIfAbsent(StringConstants.ownerId, "DEFAULT_VALUE");
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
    }

    @Override
    public void addJsonToParamsListForDataAlertMethod() {
        addJsonToParamsListWithKey(StringConstants.ownerId);
        addJsonToParamsListWithKey(StringConstants.ids);
    }

}

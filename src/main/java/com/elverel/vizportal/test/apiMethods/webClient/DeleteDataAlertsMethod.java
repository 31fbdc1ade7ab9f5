/*
 * Deletes data alerts by id through the shared data alert flow, sending the ids input as JSON.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

/**
 * Class that calls the deleteDataAlerts WebClient API
 */
public class DeleteDataAlertsMethod extends DataAlertsMethod {

    @Override
    public String getMethodName() {
        return "deleteDataAlerts";
    }

    @Override
    protected void addRequiredCallParameters() {
        // A placeholder fills ids when the test gives none, so the request still carries an ids
        // parameter.
        m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
    }

    @Override
    public void addJsonToParamsListForDataAlertMethod() {
        addJsonToParamsListWithKey(StringConstants.ids);
    }
}

/*
 * Gives the shared DataAlertsMethod flow the updateDataAlert name and its parameters: the alert
 * id, title, specification, condition, notification interval and isPublic.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

public class UpdateDataAlertMethod extends DataAlertsMethod {
  @Override
  public String getMethodName() {
    return "updateDataAlert";
  }

  @Override
  public void addJsonToParamsListForDataAlertMethod() {
    addStringToParamsListWithKey(StringConstants.dataAlertId);
    addStringToParamsListWithKey(StringConstants.title);
    addStringToParamsListWithKey(StringConstants.dataAlertSpecification);
    addStringToParamsListWithKey(StringConstants.dataAlertCondition);
    addStringToParamsListWithKey(StringConstants.notificationIntervalInMinutes);
    addStringToParamsListWithKey(StringConstants.isPublic);
  }
}

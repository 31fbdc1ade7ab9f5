/*
 * Declares updateNotificationSettingsForServer to the auto base class with one settings parameter.
 * It is passed true in both flag positions, which other files name isValidJSON and
 * isParamRequired.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class UpdateNotificationSettingsForServerMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "updateNotificationSettingsForServer";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<>();
    returnList.add(new ParamProperties(StringConstants.settings, true, true));
    return returnList;
  }
}

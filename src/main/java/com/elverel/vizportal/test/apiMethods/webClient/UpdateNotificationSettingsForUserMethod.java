/*
 * Declares the updateNotificationSettingsForUser call for the inherited automatic web-client flow
 * by returning its method name and a single parameter description.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class UpdateNotificationSettingsForUserMethod extends AutoWebClientAPIMethod {
  @Override
  public String getMethodName() { return "updateNotificationSettingsForUser"; }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<>();
    // settings is the only parameter described here, with both ParamProperties flags true.
    returnList.add(new ParamProperties(StringConstants.settings, true, true));
    return returnList;
  }
}

/*
 * Declares the updateNotificationSettingsForSite call for the inherited automatic web-client
 * request flow by returning its method name and a list of two parameter descriptions, settings and
 * siteId.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class UpdateNotificationSettingsForSiteMethod extends AutoWebClientAPIMethod {
  @Override
  public String getMethodName() { return "updateNotificationSettingsForSite"; }
  
  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<>();
    // settings and siteId both pass true as the first flag to ParamProperties and differ only in
    // the second: true for settings, false for siteId.
    returnList.add(new ParamProperties(StringConstants.settings, true, true));
    returnList.add(new ParamProperties(StringConstants.siteId, true, false));
    return returnList;
  }
}

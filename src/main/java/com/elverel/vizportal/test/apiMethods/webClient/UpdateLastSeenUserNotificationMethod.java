/*
 * Declares updateLastSeenUserNotification to the auto base class with a single required id
 * parameter that is not flagged as valid JSON.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class UpdateLastSeenUserNotificationMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "updateLastSeenUserNotification";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<>();
    // Named flags label the positional arguments, so id is passed false for valid JSON and true
    // for required.
    boolean isParamRequired = true;
    boolean isValidJSON = true;

    //boolean specifying whether we want a valid json character to be added to the test
    returnList.add(new ParamProperties(StringConstants.id, !isValidJSON, isParamRequired));

    return returnList;
  }
}

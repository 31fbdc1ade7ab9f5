/*
 * Maps the class to the server call updateNotificationsReadStateForUser, whose name differs from
 * the class name. It declares two required parameters: ids flagged as valid JSON, and readState
 * not flagged.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class UpdateNotificationReadStatusMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "updateNotificationsReadStateForUser";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<>();
    boolean isParamRequired = true;
    boolean isValidJSON = true;

    // ids takes isValidJSON as is, while readState below takes its negation.
    returnList.add(new ParamProperties(StringConstants.ids, isValidJSON, isParamRequired));
    returnList.add(new ParamProperties(StringConstants.readState, !isValidJSON, isParamRequired));

    return returnList;
  }
}

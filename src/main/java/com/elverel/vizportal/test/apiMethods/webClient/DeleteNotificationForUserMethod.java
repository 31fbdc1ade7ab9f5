/*
 * Declares deleteNotificationForUser with one required id parameter that is passed as a plain
 * value rather than JSON.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class DeleteNotificationForUserMethod extends AutoWebClientAPIMethod {
  
  @Override
  public String getMethodName() {
    return "deleteNotificationForUser";
  }
  
  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<ParamProperties>();
    
    final boolean isParamRequired = true;
    final boolean isValidJSON = true;
    
    // !isValidJSON is false, so id is not treated as JSON; isParamRequired is true, so the
    // parameter must be present.
    returnList.add(new ParamProperties(StringConstants.id, !isValidJSON, isParamRequired));
    
    return returnList;
  }
}

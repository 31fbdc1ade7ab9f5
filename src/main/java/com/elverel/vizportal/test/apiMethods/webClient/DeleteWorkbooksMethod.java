/*
 * Declares deleteWorkbooks with a single ids parameter marked JSON and required, the same shape as
 * deleteProjects; the request, parsing and checks come from AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class DeleteWorkbooksMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "deleteWorkbooks";
  }
  
  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<ParamProperties>();
    
    returnList.add(new ParamProperties(StringConstants.ids, true, true));
    
    return returnList;
  }

}

/*
 * Declares deleteLinkedTasks with a single ids parameter that is marked as JSON and required; the
 * call, response parsing and checks come from AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class DeleteLinkedTasksMethod extends AutoWebClientAPIMethod {
  @Override
  public String getMethodName() {
    return "deleteLinkedTasks";
  }
  
  @Override
  protected List<ParamProperties> constructParamProperties() {
    // Double-brace initialisation makes an anonymous ArrayList subclass whose instance block adds
    // the entry.
    List<ParamProperties> paramProperties = new ArrayList<ParamProperties>() {
      {
        add(new ParamProperties(StringConstants.ids, true, true));        
      }
    };
    
    return paramProperties;
  }
}

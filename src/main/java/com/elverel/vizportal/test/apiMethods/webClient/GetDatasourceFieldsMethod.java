/*
 * Registers the getDatasourceFields call with AutoWebClientAPIMethod through its method name and
 * parameter list, and overrides nothing for response parsing or verification.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class GetDatasourceFieldsMethod extends AutoWebClientAPIMethod {

  public GetDatasourceFieldsMethod() {
    // Additional customization can go here.
  }

  @Override
  public String getMethodName() {
    return "getDatasourceFields";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<ParamProperties>();
    // Only datasourceId sets the third flag, and its key is a literal string rather than a
    // StringConstants value.
    returnList.add(new ParamProperties("datasourceId", true, true));
    returnList.add(new ParamProperties(StringConstants.page, true, false));
    return returnList;
  }
}

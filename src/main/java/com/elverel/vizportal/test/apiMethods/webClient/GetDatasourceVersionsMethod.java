/*
 * Gives AutoWebClientAPIMethod the getDatasourceVersions call name and a two-entry parameter list
 * of filter and page, keeping the inherited response handling and checks.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class GetDatasourceVersionsMethod extends AutoWebClientAPIMethod {

  public GetDatasourceVersionsMethod() {
    // Add additional customization here.
  }

  @Override
  public String getMethodName() {
    return "getDatasourceVersions";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<ParamProperties>();
    // Filter and page carry the same true, false flags as in GetDatabasesMethod.
    returnList.add(new ParamProperties(StringConstants.filter, true, false));
    returnList.add(new ParamProperties(StringConstants.page, true, false));
    return returnList;
  }
}

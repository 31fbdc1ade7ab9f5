/*
 * Declares the getWorkbookVersions call with optional filter and page parameters, and inherits
 * response handling and verification unchanged from AutoWebClientAPIMethod.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements GetWorkbookVersionsMethod
 * There are no required vector group params for this method.
 */
public class GetWorkbookVersionsMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "getWorkbookVersions";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<ParamProperties>();

    // Both parameters share the same flag pattern used for filter and page in getWorkbooks.
    returnList.add(new ParamProperties(StringConstants.filter, true, false));
    returnList.add(new ParamProperties(StringConstants.page, true, false));

    return returnList;
  }
}

/*
 * Describes updateBooleanServerSetting to the auto base class as three required parameters:
 * setting, value and authenticity_token, none flagged as valid JSON.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;

public class UpdateBooleanServerSettingMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "updateBooleanServerSetting";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {

    List<ParamProperties> returnList = new ArrayList<>();
    // Named flags make the positional arguments readable. Each parameter below gets isValidJSON
    // negated (false) and isParamRequired (true).
    boolean isParamRequired = true;
    boolean isValidJSON = true;

    returnList.add(new ParamProperties(StringConstants.setting, !isValidJSON, isParamRequired));
    returnList.add(new ParamProperties(StringConstants.value, !isValidJSON, isParamRequired));
    returnList.add(new ParamProperties(StringConstants.authenticity_token, !isValidJSON, isParamRequired));

    return returnList;
  }
}

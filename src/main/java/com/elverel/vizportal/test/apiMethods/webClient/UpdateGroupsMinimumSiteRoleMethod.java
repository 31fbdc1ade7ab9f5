/*
 * Declares updateGroupsMinimumSiteRole to the auto base class with one parameter, groupIds, using
 * a literal key. Both flag positions are true, and a fourth empty-string argument is added.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;

import java.util.ArrayList;
import java.util.List;

public class UpdateGroupsMinimumSiteRoleMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "updateGroupsMinimumSiteRole";
  }

  @Override
  public List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<>();
    returnList.add(new ParamProperties("groupIds", true, true, ""));
    return returnList;
  }
}

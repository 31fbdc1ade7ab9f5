/*
 * Describes the updateSiteAvailability call to the inherited automatic web-client flow by its name
 * and two parameters, ids and availability, and adds the response's $.result to the response map
 * that flow builds.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UpdateSiteAvailabilityMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() { return "updateSiteAvailability"; }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<>();
    returnList.add(new ParamProperties(StringConstants.ids, true, true));
    // ids and availability differ in the first flag: true for ids, false for availability; both
    // pass true as the second.
    returnList.add(new ParamProperties(StringConstants.availability, false, true));
    return returnList;
  }

  @Override
  protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
    String json = tabHttpResponse.getContent();
    // JsonPath.read throws if the body lacks $.result, and nothing in this method catches it.
    responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
  }
}

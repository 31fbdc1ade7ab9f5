/*
 * Describes the getWorkerProcessStatus call, which takes a process and an authenticity_token
 * parameter and reads one status value from the reply. The verification methods then check that
 * value.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.ParamProperties;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements GetWorkerProcessStatusMethod
 * There are required vector group params for this method.
 */
public class GetWorkerProcessStatusMethod extends AutoWebClientAPIMethod {

  @Override
  public String getMethodName() {
    return "getWorkerProcessStatus";
  }

  @Override
  protected List<ParamProperties> constructParamProperties() {
    List<ParamProperties> returnList = new ArrayList<ParamProperties>();
    
    // process has both flags set. authenticity_token has its first flag false, matching the
    // pattern used for solr_wait_time elsewhere.
    returnList.add(new ParamProperties(StringConstants.process, true, true));
    returnList.add(new ParamProperties(StringConstants.authenticity_token, false, true));
    
    return returnList;
  }

  /**
   * Only $.result.status is copied. If it is absent, JsonPath throws PathNotFoundException and the
   * map gets no status key.
   */
  @Override
  protected void customizeResponseMap(TabHttpResponse tabHttpResponse, Map<String, Object> responseMap) {
    String json = tabHttpResponse.getContent();
    //Populate responseMap based on the response content
    responseMap.put(StringConstants.status, JsonPath.read(json, "$.result.status"));
  }

  /**
   * status must be present on every call. customVerification compares it only when the test asks
   * for it.
   */
  @Override
  protected void defaultVerification() {
    super.defaultVerification();

    //Default verification of response content
    verifyValueExists(StringConstants.status);
  }

  @Override
  protected void customVerification() {
    super.customVerification();

    //Verification requested by arguments
    verifyValueIfNeeded(StringConstants.status);
  }
}

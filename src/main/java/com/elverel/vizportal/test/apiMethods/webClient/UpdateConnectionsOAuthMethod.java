/*
 * Follows the same flow as UpdateConnectionsMethod but sends only ids and keychainEntryId, both as
 * JSON. It stores the code, body, errors and a string actionId for any non-401 reply. Default
 * verification asserts only 200, while custom verification checks the code, errors and actionId on
 * request.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateConnectionsOAuthMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "updateConnectionsOAuth";
  }

  @Override
  protected void addRequiredCallParameters() {
    m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {

    Map<String,Object> responseMap = new HashMap<>();

    addJsonToParamsListWithKey(StringConstants.ids);
    // keychainEntryId also goes through the JSON adder and has no placeholder in
    // addRequiredCallParameters.
    addJsonToParamsListWithKey(StringConstants.keychainEntryId);

    TabHttpResponse tabHttpResponse = getResponse();

    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      // if our response is 401 we can expect an empty body
      if(responseCode != 401) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        readErrors(responseMap, json);
        // A missing result.actionId makes JsonPath.read throw. The catch keeps the entries stored
        // before it, so actionId is simply absent from the map.
        String actionId = JsonPath.read(json, "$.result.actionId").toString();
        responseMap.put(StringConstants.actionId, actionId);
      }
    } catch(Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }

    return responseMap;
  }

  @Override
  protected void defaultVerification() {
    Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
    verifyValueIfNeeded(StringConstants.actionId);
  }
}

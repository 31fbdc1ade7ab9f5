/*
 * Calls updateConnections with a JSON ids list and string connection settings: server, port,
 * username and the password fields. It then records the status, body, errors and action id.
 * defaultVerification checks only for 200, and customVerification adds the error and actionId
 * checks the test case asks for.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateConnectionsMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "updateConnections";
  }

  @Override
  protected void addRequiredCallParameters() {
    // Only ids gets a placeholder; the six string keys added in runit get none.
    m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {

    Map<String,Object> responseMap = new HashMap<>();

    // ids is sent as JSON; every other parameter goes through the string adder.
    addJsonToParamsListWithKey(StringConstants.ids);
    addStringToParamsListWithKey(StringConstants.server);
    addStringToParamsListWithKey(StringConstants.port);
    addStringToParamsListWithKey(StringConstants.username);
    addStringToParamsListWithKey(StringConstants.embedPassword);
    addStringToParamsListWithKey(StringConstants.encryptedPassword);
    addStringToParamsListWithKey(StringConstants.encryptedPasswordKeyId);

    TabHttpResponse tabHttpResponse = getResponse();

    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      //if our response is 401 we can expect an empty body
      if(responseCode != 401) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        // Errors and actionId are read on every non-401 code, not only 200. A reply without
        // result.actionId makes JsonPath.read throw, and the catch then keeps responseCode, json
        // and whatever readErrors stored.
        readErrors(responseMap, json);
        // toString turns whatever JSON type actionId holds into a String, so verification compares
        // strings.
        String actionId = JsonPath.read(json, "$.result.actionId").toString();
        responseMap.put(StringConstants.actionId, actionId);
      }
    }
    catch(Exception e) {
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

/*
 * Calls getProjectActions for a project id and records the reply's five action values (setOwner,
 * setDescription, setPermissions, del, setName) with the status code, raw JSON and errors. runit
 * sends the request and builds the map. defaultVerification requires a 200 status and all five
 * keys. customVerification compares the status, errors and each action value with the test's
 * expectations.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

/*
 {
 "Method" : "getProjectActions",
 "Params" : {
 "id": ""
 }
 }
  */
public class GetProjectActionsMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "getProjectActions";
  }

  @Override
  protected void addRequiredCallParameters() {
    // A missing id gets the placeholder DEFAULT_VALUE; a supplied id is kept.
    m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    Map<String, Object> responseMap = new HashMap<>();

    String parameterName;
    // Add each input to call to the verify parameters.
    // Only the value of the input parameters which are verified are checked.
    parameterName = StringConstants.id;
    // The id is added through the JSON variant, unlike the string variant used for the OAuth
    // resource inputs.
    addJsonToParamsListWithKey(parameterName);

    waitForSolrDeprecated(m_inputParams);

    TabHttpResponse tabHttpResponse = getResponse();

    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      // A 401 reply is not parsed, so the action keys are absent and defaultVerification's
      // existence checks cover them.
      if (responseCode != 401) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);

        // The five action values are then read in order and stored as JsonPath returns them,
        // without toString. The first missing path throws, and the catch below leaves that field
        // and all later ones out of the map.
        readErrors(responseMap, json);

        // The presence of each result is checked as part of the default verification of this method

        responseMap.put(StringConstants.setOwner,
            JsonPath.read(json, "$.result.setOwner", new Predicate[0]));

        responseMap.put(StringConstants.setDescription,
            JsonPath.read(json, "$.result.setDescription", new Predicate[0]));

        responseMap.put(StringConstants.setPermissions,
            JsonPath.read(json, "$.result.setPermissions", new Predicate[0]));

        responseMap.put(StringConstants.del,
            JsonPath.read(json, "$.result.del", new Predicate[0]));

        responseMap.put(StringConstants.setName,
            JsonPath.read(json, "$.result.setName", new Predicate[0]));

      }

    } catch (Exception e) {
      s_logger.info(
          "Failed to extract all expected values from response. This might be expected based on test case");
    }

    return responseMap;
  }

  @Override
  protected void defaultVerification() {
    // Status must be 200 before the presence of each action value is checked.
    Assert.assertEquals(200, m_response.get(StringConstants.responseCode));

    verifyValueExists(StringConstants.setOwner);
    verifyValueExists(StringConstants.setDescription);
    verifyValueExists(StringConstants.setPermissions);
    verifyValueExists(StringConstants.del);
    verifyValueExists(StringConstants.setName);

  }

  @Override
  protected void customVerification() {
    // Checks the status and errors first, then each action value the test asks to verify.
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();

    verifyValueIfNeeded(StringConstants.setOwner);
    verifyValueIfNeeded(StringConstants.setDescription);
    verifyValueIfNeeded(StringConstants.setPermissions);
    verifyValueIfNeeded(StringConstants.del);
    verifyValueIfNeeded(StringConstants.setName);

  }

}

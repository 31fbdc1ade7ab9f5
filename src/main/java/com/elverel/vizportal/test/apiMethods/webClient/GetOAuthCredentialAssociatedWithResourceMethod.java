/*
 * Calls getOAuthCredentialAssociatedWithResource for a resource type and id, then flattens the
 * reply into a map of status code, raw JSON, errors and the credential's id, type and username.
 * addRequiredCallParameters ensures both inputs exist, and runit sends the request and builds the
 * map. defaultVerification and customVerification then check m_response: the first requires a 200
 * status, and the second compares the status, errors and extracted fields with the test's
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
 "Method" : "getOAuthCredentialAssociatedWithResource",
 "Params" : {
 "resourceType": "workbook",
 "resourceId": ""
 }
 }
  */
public class GetOAuthCredentialAssociatedWithResourceMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "getOAuthCredentialAssociatedWithResource";
  }

  @Override
  protected void addRequiredCallParameters() {
    // Missing inputs get the placeholder DEFAULT_VALUE so the request always carries both keys;
    // putIfAbsent leaves any value the test supplied untouched.
    m_inputParams.putIfAbsent(StringConstants.resourceId, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.resourceType, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    Map<String, Object> responseMap = new HashMap<>();

    // Add each input to call to the verify parameters.
    // Only the value of the input parameters which are verified are checked.
    addStringToParamsListWithKey(StringConstants.resourceId);
    addStringToParamsListWithKey(StringConstants.resourceType);

    TabHttpResponse tabHttpResponse = getResponse();

    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      // A 401 reply is not parsed, so the map then holds only responseCode.
      if (responseCode != 401) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);

        readErrors(responseMap, json);

        // Each JsonPath.read throws when its path is absent, and a null value makes toString
        // throw; the catch below then ends extraction. For example, a result without an id means
        // type and username are never stored.
        String result = JsonPath.read(json, "$.result", new Predicate[0]).toString();
        responseMap.put(StringConstants.result, result);

        String credentialId = JsonPath.read(json, "$.result.id", new Predicate[0]).toString();
        responseMap.put(StringConstants.credentialId, credentialId);

        String type = JsonPath.read(json, "$.result.type", new Predicate[0]).toString();
        responseMap.put(StringConstants.type, type);

        String username = JsonPath.read(json, "$.result.username", new Predicate[0]).toString();
        responseMap.put(StringConstants.username, username);
      }
    } catch (Exception e) {
      s_logger.info(
          "Failed to extract all expected values from response. This might be expected based on test case");
    }

    return responseMap;
  }

  @Override
  protected void defaultVerification() {
    // The status was stored as an autoboxed Integer, so the int 200 is boxed too and equals
    // matches.
    Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
    verifyValueIfNeeded(StringConstants.result);
    verifyValueIfNeeded(StringConstants.credentialId);
    verifyValueIfNeeded(StringConstants.type);
    verifyValueIfNeeded(StringConstants.username);
  }

}

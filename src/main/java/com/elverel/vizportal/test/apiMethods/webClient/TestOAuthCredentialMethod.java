/*
 * Calls testOAuthCredential with an id and records the status code, the body and the errors.
 * Unlike the sync methods, errors are read for every code other than 401, not only for 200.
 * Default verification checks only for 200.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class TestOAuthCredentialMethod extends WebClientAPIMethodBase {


  @Override
  public String getMethodName() {
    return "testOAuthCredential";
  }

  @Override
  protected void addRequiredCallParameters() {
    // Placeholder applies only when the test input lacks an id.
    m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    Map<String, Object> responseMap = new HashMap<>();

    addStringToParamsListWithKey(StringConstants.id);

    TabHttpResponse tabHttpResponse = getResponse();

    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();

      responseMap.put(StringConstants.responseCode, responseCode);

      //if our response is 401 we can expect an empty body
      if(responseCode != 401) {

        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        // If readErrors throws, the catch logs it and keeps the responseCode and json already
        // stored.
        readErrors(responseMap, json);
      }
    }
    catch(Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }

    return responseMap;
  }

  @Override
  protected void defaultVerification() {
    // Only the status code is asserted here; errors are left to customVerification.
    Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
  }

}

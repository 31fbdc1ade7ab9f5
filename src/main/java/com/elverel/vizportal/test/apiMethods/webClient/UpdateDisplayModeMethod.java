/*
 * Calls updateDisplayMode with a displayMode string and records the status code, body, errors and
 * the whole result object. defaultVerification asserts only 200, and customVerification checks the
 * code and errors as requested.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateDisplayModeMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "updateDisplayMode";
  }

  @Override
  protected void addRequiredCallParameters() {
    // Both keys get placeholders only when the test input lacks them.
    m_inputParams.putIfAbsent(StringConstants.displayMode, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    Map<String, Object> responseMap = new HashMap<>();

    // displayMode is the only parameter this method adds itself.
    addStringToParamsListWithKey(StringConstants.displayMode);

    TabHttpResponse tabHttpResponse = getResponse();

    try {
      //verify response code
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);

      // A 401 leaves only responseCode in the map. Every other code has its body stored and its
      // errors read.
      if (responseCode != 401) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);

        readErrors(responseMap, json);

        // $.result is stored as read, whatever JSON type it has. If it is missing, JsonPath throws
        // and the catch keeps the entries stored earlier.
        Object respJson = JsonPath.read(json, "$.result");
        responseMap.put(StringConstants.result, respJson);
      }
    } catch (Exception e) {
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
  }
}

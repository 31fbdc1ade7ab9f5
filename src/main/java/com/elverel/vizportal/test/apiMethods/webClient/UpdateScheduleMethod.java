/*
 * Sends updateSchedule with six string fields and a scheduleDetails JSON value, then collects the
 * status code, raw body, errors and $.result into a response map. addRequiredCallParameters gives
 * each string field a placeholder when the test omits it, so all six keys read in runit have a
 * value. Verification requires HTTP 200 by default, or checks responseCode and errors when a
 * custom check is used.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateScheduleMethod extends WebClientAPIMethodBase {
  @Override
  public String getMethodName() { return "updateSchedule"; }

  @Override
  protected void addRequiredCallParameters() {
    // putIfAbsent keeps any value from the test case; only absent keys get "DEFAULT_VALUE".
    // scheduleDetails receives no placeholder.
    m_inputParams.putIfAbsent(StringConstants.id, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.scheduledAction, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.priority, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.parallel, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.scheduleType, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    HashMap<String, Object> responseMap = new HashMap<>();

    addStringToParamsListWithKey(StringConstants.id);
    addStringToParamsListWithKey(StringConstants.name);
    addStringToParamsListWithKey(StringConstants.scheduledAction);
    addStringToParamsListWithKey(StringConstants.priority);
    addStringToParamsListWithKey(StringConstants.parallel);
    addStringToParamsListWithKey(StringConstants.scheduleType);
    // scheduleDetails is the only value added as JSON rather than as a string.
    addJsonToParamsListWithKey(StringConstants.scheduleDetails);

    TabHttpResponse tabHttpResponse = getResponse();
    try {
      // If reading the status line throws, the catch is reached with an empty map and the map is
      // returned with no responseCode.
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);
      // Add error responses to response map here
      if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
        // Reached only for codes other than 401; a body without $.result makes JsonPath.read
        // throw, and the catch keeps responseCode, json and errors already stored.
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        readErrors(responseMap, json);
        responseMap.put(StringConstants.result, JsonPath.read(json, "$.result"));
      }
    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. "
              + "This might be expected based on test case");
    }

    return responseMap;
  }

  @Override
  protected void defaultVerification() {
    // Boxing 200 lets assertEquals match the Integer that runit stored; an absent code compares as
    // null and fails.
    Assert.assertEquals(Integer.valueOf(HttpURLConnection.HTTP_OK), m_response.get(StringConstants.responseCode));
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
  }
}

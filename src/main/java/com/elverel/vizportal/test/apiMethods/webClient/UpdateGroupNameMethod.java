/*
 * Renames a group through updateGroupName. It sends a groupId and a name and records both values
 * as sent. From the reply it records the status code, the body and, on 200 only, the errors.
 * Default verification asserts 200, and custom verification checks the code and errors when the
 * test case asks.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.helpers.Randomness;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class UpdateGroupNameMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "updateGroupName";
  }

  @Override
  protected void addRequiredCallParameters() {
    // Only name gets a placeholder; groupId has none here.
    m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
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

  @Override
  protected Map<String, Object> runit() {
    Map<String, Object> responseMap = new HashMap<>();

    // groupId is added with no second argument, and the returned value is recorded for later
    // checks.
    String groupId = addStringToParamsListWithKey(StringConstants.groupId);
    responseMap.put(StringConstants.groupId, groupId);

    // The second argument is a fresh random alphanumeric string on each run. The string the call
    // returns is the one recorded under name.
    String name = addStringToParamsListWithKey(StringConstants.name, Randomness.random.nextAlphanumeric());
    responseMap.put(StringConstants.name, name);

    TabHttpResponse tabHttpResponse = getResponse();

    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();

      responseMap.put(StringConstants.responseCode, responseCode);

      //if our response is 401 we can expect an empty body
      if(responseCode != 401) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);

        // Errors are parsed only on 200, so other non-401 replies leave just responseCode and
        // json.
        if(responseCode == 200) {
          readErrors(responseMap, json);
        }
      }
    }
    catch(Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }

    return responseMap;
  }
}

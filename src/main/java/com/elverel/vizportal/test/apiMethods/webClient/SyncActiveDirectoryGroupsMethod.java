/*
 * Sends syncActiveDirectoryGroups with a JSON groups parameter. It records the status code, the
 * raw body and, on 200 only, the parsed errors. defaultVerification expects 200 and zero errors,
 * while customVerification checks the code and errors as the test case asks.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class SyncActiveDirectoryGroupsMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "syncActiveDirectoryGroups";
  }

  @Override
  protected void addRequiredCallParameters() {
    // Placeholder is used only when the test input has no groups entry.
    m_inputParams.putIfAbsent(StringConstants.groups, "DEFAULT_VALUE");
  }

  @Override
  protected void defaultVerification() {
    Assert.assertEquals(200, m_response.get(StringConstants.responseCode));
    Assert.assertEquals(0, m_response.get(StringConstants.errorCount));
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
  }

  @Override
  protected Map<String, Object> runit() {
    Map<String, Object> responseMap = new HashMap<>();

    // Added through the JSON adder, with the empty array literal "[]" passed as the second
    // argument.
    addJsonToParamsListWithKey(StringConstants.groups, "[]");

    TabHttpResponse tabHttpResponse = getResponse();

    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();

      responseMap.put(StringConstants.responseCode, responseCode);

      //if our response is 401 we can expect an empty body
      if(responseCode != 401) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);

        // Non-200, non-401 replies keep only responseCode and json, with no errorCount.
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

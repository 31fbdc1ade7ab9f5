/*
 * Sends syncActiveDirectoryGroup with a group name, domain, license mode and site role. It records
 * the name and role that were sent, plus the reply's status code, body, errors and action id.
 * addRequiredCallParameters seeds placeholders, runit builds the request and parses the reply, and
 * defaultVerification expects 200 with zero errors and an action id.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.jayway.jsonpath.JsonPath;
import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class SyncActiveDirectoryGroupMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "syncActiveDirectoryGroup";
  }


  @Override
  protected void addRequiredCallParameters() {
    // putIfAbsent keeps any value the test case supplied and fills only missing keys.
    // grantLicenseMode gets no placeholder.
    m_inputParams.putIfAbsent(StringConstants.name, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.domainName, "DEFAULT_VALUE");
    m_inputParams.putIfAbsent(StringConstants.siteRole, "DEFAULT_VALUE");
  }

  @Override
  protected void defaultVerification() {
    Assert.assertEquals("Expected 200 success for " + getMethodName(), 200, m_response.get(StringConstants.responseCode));
    Assert.assertEquals("expected no errors to be returned", 0, m_response.get(StringConstants.errorCount));

    verifyValueExists(StringConstants.actionId);
  }

  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
  }

  @Override
  protected Map<String, Object> runit() {
    Map<String, Object> responseMap = new HashMap<>();

    // The second argument is a global key built from groupName. The returned value is what the map
    // reports, under groupName rather than name.
    String groupName = addStringToParamsListWithKey(StringConstants.name, StringConstants.globalKey(StringConstants.groupName));
    addStringToParamsListWithKey(StringConstants.domainName);
    addStringToParamsListWithKey(StringConstants.grantLicenseMode);
    String siteRole = addStringToParamsListWithKey(StringConstants.siteRole);

    // Both sent values are stored before the call, so they stay in the map even if parsing below
    // fails.
    responseMap.put(StringConstants.groupName, groupName);
    responseMap.put(StringConstants.siteRole, siteRole);

    TabHttpResponse tabHttpResponse = getResponse();

    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();

      responseMap.put(StringConstants.responseCode, responseCode);

      //if our response is 401 we can expect an empty body
      if(responseCode != 401) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);

        // Errors and actionId are read only on 200. Any other non-401 code leaves just
        // responseCode and json.
        if(responseCode == 200) {
          readErrors(responseMap, json);
          responseMap.put(StringConstants.actionId, JsonPath.read(json, "$.result.actionId"));
        }
      }
    }
    catch(Exception e) {
      // Any parse failure is logged and swallowed, so the partial map is still returned with every
      // entry put before the failure.
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }

    return responseMap;
  }
}

/*
 * Drives deleteSubscriptions: ids, defaulted to a placeholder when absent, is sent as JSON; the
 * status code is stored, and for any reply other than 401 so are the body and its errors. No
 * result is read, and the default check expects 200.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class DeleteSubscriptionsMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "deleteSubscriptions";
  }
  
  @Override
  protected void addRequiredCallParameters() {
    m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    Map<String, Object> responseMap = new HashMap<String, Object>();
    
    // Only the key is passed, not the "[]" argument that DeleteGroupsMethod and DeleteUsersMethod
    // add.
    addJsonToParamsListWithKey(StringConstants.ids);
    
    TabHttpResponse tabHttpResponse = getResponse();
    
    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);
      
      if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {

        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
    
        readErrors(responseMap, json);
      }
      
    } catch (Exception e) {
      // Reached when reading the status, body or errors fails; the partly filled map is still
      // returned, and verification decides whether that matters.
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }

    return responseMap;
  }
  
  @Override
  protected void defaultVerification() {
    Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
  }
   
  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
  }
}

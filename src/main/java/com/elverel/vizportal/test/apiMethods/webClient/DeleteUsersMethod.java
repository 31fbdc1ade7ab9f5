/*
 * Drives deleteUsers: ids, defaulted to a placeholder when absent, is sent as JSON together with a
 * "[]" argument. The returned map holds the status code, plus the body and its errors for any
 * reply other than 401. No result is read.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class DeleteUsersMethod extends WebClientAPIMethodBase {
  
  @Override
  public String getMethodName() {
    return "deleteUsers";
  }
  
  @Override
  protected void addRequiredCallParameters() {
    m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    Map<String, Object> responseMap = new HashMap<String, Object>();
    
    addJsonToParamsListWithKey(StringConstants.ids, "[]");
    
    TabHttpResponse tabHttpResponse = getResponse();
    
    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);
  
      // On 401 the body is never read, so the json and error entries are missing in that case.
      if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
  
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
    
        readErrors(responseMap, json);
      }
      
    } catch (Exception e) {
      // A failure after the status code is stored leaves that code in place, so the status checks
      // still have a value to compare.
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

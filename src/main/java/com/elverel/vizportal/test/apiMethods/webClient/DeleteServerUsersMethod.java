/*
 * Drives deleteServerUsers: ids goes as JSON along with a "[]" argument, and the map returned
 * holds the response code, plus the body and its errors unless the reply is 401. No result is
 * read.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class DeleteServerUsersMethod extends WebClientAPIMethodBase {
  
  @Override
  public String getMethodName() {
    return "deleteServerUsers";
  }

  @Override
  protected void addRequiredCallParameters() {
    // The placeholder is used only when the test case leaves ids unset.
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
      
      // A 401 reply skips the body entirely, so json and errors are absent from the map in that
      // case.
      if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
  
        readErrors(responseMap, json);
      }
    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
    
    return responseMap;
  }
  
  @Override
  protected void defaultVerification() {
    // Default check: the stored code must equal 200; a missing code makes get return null and the
    // assertion fail.
    Assert.assertEquals(Integer.valueOf(200), m_response.get(StringConstants.responseCode));
  }
  
  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
  }
  
}

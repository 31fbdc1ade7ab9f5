/*
 * Drives deleteRemoteRefreshSchedules: targetId goes as a string and schedules as JSON, neither
 * given a default. For any reply but 401 the body, its errors and $.result are stored, and
 * defaultVerification expects HTTP 200.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import static com.jayway.jsonpath.JsonPath.read;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class DeleteRemoteRefreshSchedulesMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "deleteRemoteRefreshSchedules";
  }

  @Override
  protected void addRequiredCallParameters() {
    // no parameters get default values.
  }

  @Override
  protected Map<String, Object> runit() {    
    Map<String, Object> responseMap = new HashMap<String, Object>();
    
    // With no defaults from addRequiredCallParameters, these two calls see only what the test case
    // supplied.
    addStringToParamsListWithKey(StringConstants.targetId);
    addJsonToParamsListWithKey(StringConstants.schedules);
    
    TabHttpResponse tabHttpResponse = getResponse();
        
    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);
      
      if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        
        readErrors(responseMap, json);
        // Read whatever the status is; a body without result makes JsonPath throw, which the catch
        // logs, leaving the code, json and errors in the map.
        responseMap.put(StringConstants.result, read(json, "$.result"));
      }
      
    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
    
    return responseMap;
  }

  @Override
  protected void defaultVerification() {
    // The map holds a boxed Integer, so comparing against Integer.valueOf keeps this an object
    // equality check; if the code was never stored, get returns null and the assertion fails.
    Assert.assertEquals(Integer.valueOf(HttpURLConnection.HTTP_OK), m_response.get(StringConstants.responseCode));
  }
  
  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
  }
}

/*
 * Drives deleteUserRemoteAgents: ownerId goes as a string and deviceIds as JSON, and
 * addRequiredCallParameters gives neither a default. For any reply but 401 the body, its errors
 * and $.result are kept, and defaultVerification expects HTTP 200.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import static com.jayway.jsonpath.JsonPath.read;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class DeleteUserRemoteAgentsMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "deleteUserRemoteAgents";
  }

  @Override
  protected void addRequiredCallParameters() {
    // nothing to do here.
  }

  @Override
  protected Map<String, Object> runit() {    
    Map<String, Object> responseMap = new HashMap<String, Object>();
    
    addStringToParamsListWithKey(StringConstants.ownerId);
    
    // deviceIds falls back to an empty string when not given
    String deviceIdsStr = m_inputParams.get(StringConstants.deviceIds, "");
    // addJsonToParamsList takes the value first and the key second, unlike the keyed helpers,
    // which take only the key.
    addJsonToParamsList(deviceIdsStr, StringConstants.deviceIds); 
    
    TabHttpResponse tabHttpResponse = getResponse();
        
    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);
      
      if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {
        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        
        readErrors(responseMap, json);
        // Read for any non-401 reply; when the body lacks result, JsonPath throws and the catch
        // below logs it, keeping the code, json and errors.
        responseMap.put(StringConstants.result, read(json, "$.result"));
      }
      
    } catch (Exception e) {
      s_logger.info("Failed to extract all expected values from response. This might be expected based on test case");
    }
    
    return responseMap;
  }

  @Override
  protected void defaultVerification() {
    // HTTP_OK is 200; the stored Integer must equal it or the run fails.
    Assert.assertEquals(Integer.valueOf(HttpURLConnection.HTTP_OK), m_response.get(StringConstants.responseCode));
  }  
  
  @Override
  protected void customVerification() {
    verifyValueIfNeeded(StringConstants.responseCode);
    verifyErrors();
  }
}

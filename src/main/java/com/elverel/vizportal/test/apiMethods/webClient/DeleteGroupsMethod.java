/*
 * Drives the deleteGroups web-client call in a test: runit sends ids as JSON, reads the status
 * code, and unless the server answered 401 also keeps the body and its errors in the returned map,
 * adding the result only on 200. defaultVerification then expects 200, while customVerification
 * checks only what the test case asks for.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import static com.jayway.jsonpath.JsonPath.read;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class DeleteGroupsMethod extends WebClientAPIMethodBase {  

  @Override
  public String getMethodName() {
    return "deleteGroups";
  }
  
  @Override
  protected void addRequiredCallParameters() {
    // Puts a placeholder ids value only when the test case gave none, so an explicit value is
    // never overwritten.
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
      
      if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {

        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
              
        readErrors(responseMap, json);
        // The result is read only on 200, so on an error reply the map holds just the code, body
        // and errors.
        if (responseCode == HttpURLConnection.HTTP_OK) {
          responseMap.put(StringConstants.result, read(json, "$.result"));
        }
      
      }
      
    } catch (Exception e) {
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

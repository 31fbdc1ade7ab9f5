/*
 * Drives deleteZiplog: it defaults authenticity_token when absent, calls waitForSolrDeprecated on
 * the inputs, then sends the request. The status code is stored, and for any reply but 401 so are
 * the body, its errors and $.result; the default check expects 200.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import static com.jayway.jsonpath.JsonPath.read;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class DeleteZiplogMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "deleteZiplog";
  }

  @Override
  protected void addRequiredCallParameters() {
    // The placeholder applies only when the test case gives no authenticity_token.
    m_inputParams.putIfAbsent(StringConstants.authenticity_token, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    Map<String, Object> responseMap = new HashMap<String, Object>();
    
    // No parameter is added explicitly here; waitForSolrDeprecated runs before getResponse, so its
    // work comes before the request.
    waitForSolrDeprecated(m_inputParams);
    
    TabHttpResponse tabHttpResponse = getResponse();
    
    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);
      
      if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {

        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
        
        readErrors(responseMap, json);
        // Read on every non-401 reply; a missing result throws inside JsonPath and is caught
        // below, leaving the earlier entries.
        responseMap.put(StringConstants.result, read(json, "$.result"));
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

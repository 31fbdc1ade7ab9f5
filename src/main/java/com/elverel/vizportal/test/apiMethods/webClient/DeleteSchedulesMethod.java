/*
 * Drives deleteSchedules: ids, defaulted to a placeholder when absent, is sent as JSON, and for
 * any reply other than 401 the body, its errors and $.result are kept in the returned map. The
 * default check expects 200, while customVerification applies only the code and errors the test
 * case specifies.
 */
package com.elverel.vizportal.test.apiMethods.webClient;

import static com.jayway.jsonpath.JsonPath.read;

import com.elverel.test.server.utils.TabHttpResponse;
import com.elverel.vizportal.test.yamlTestCaseHelpers.StringConstants;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;

public class DeleteSchedulesMethod extends WebClientAPIMethodBase {

  @Override
  public String getMethodName() {
    return "deleteSchedules";
  }
  
  @Override
  protected void addRequiredCallParameters() {
    // putIfAbsent leaves a test-supplied ids untouched.
    m_inputParams.putIfAbsent(StringConstants.ids, "DEFAULT_VALUE");
  }

  @Override
  protected Map<String, Object> runit() {
    Map<String, Object> responseMap = new HashMap<String, Object>();
    
    addJsonToParamsListWithKey(StringConstants.ids);
    
    TabHttpResponse tabHttpResponse = getResponse();
    
    try {
      int responseCode = tabHttpResponse.getResponse().getStatusLine().getStatusCode();
      responseMap.put(StringConstants.responseCode, responseCode);
      
      if (responseCode != HttpURLConnection.HTTP_UNAUTHORIZED) {

        String json = tabHttpResponse.getContent();
        responseMap.put(StringConstants.json, json);
    
        readErrors(responseMap, json);
        // Unlike DeleteGroupsMethod, this reads $.result on non-200 replies too; if the path is
        // absent JsonPath throws and the catch keeps the earlier entries.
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
